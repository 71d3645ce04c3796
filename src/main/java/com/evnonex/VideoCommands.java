package com.evnonex;

/**
 * Builds ffmpeg argument arrays, without the leading binary name, one array per edit. Most arrays
 * start with "-y" so an existing destination file is overwritten without a prompt.
 */
public class VideoCommands {

    public static String overlayFilter;

    public static String[] buildAudioExtractArgs(String srcDir, String destDir) {

        // Drops the video stream ("-vn") and re-encodes the audio to AAC at 160 kbit/s and 44.1
        // kHz. "-strict -2" lets ffmpeg use encoders it marks as experimental.
        String cmdExtractAudio[] = {
                "-y",
                "-i",
                srcDir,
                "-ab",
                "160k",
                "-c:a",
                "aac",
                "-ar",
                "44100",
                "-vn",
                "-strict",
                "-2",
                destDir
        };

        return cmdExtractAudio;
    }

    /**
     * @param srcDir Source file path
     * @param videoFilter Video filter to be apply
     * @param duration Duration of the output
     * @param desDir Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildVideoFilterArgs(String srcDir, String videoFilter, int duration, String desDir) {

        // 3gp sources keep their original audio stream
        if (srcDir.endsWith(".3gp")) {
            String cmd3gp[] = {
                    "-y",
                    "-i",
                    srcDir,
                    "-t",
                    formatTime(duration) + ".0",
                    "-metadata:s:v",
                    "rotate=0",
                    "-vf",
                    videoFilter,
                    "-c:v",
                    "libx264",
                    "-preset",
                    "ultrafast",
                    "-crf",
                    "30",
                    "-b:a",
                    "32k",
                    "-c:a",
                    "copy",
                    "-strict",
                    "-2",
                    desDir
            };
            return cmd3gp;
        }

        // Non-3gp sources have their audio re-encoded to AAC at 128 kbit/s and 44.1 kHz. The video
        // goes through libx264 with the "ultrafast" preset and CRF 30, which favours speed over
        // size and quality. "rotate=0" clears the rotation tag, so players do not turn frames that
        // ffmpeg has already auto-rotated.
        String cmdFilter[] = {
                "-y",
                "-i",
                srcDir,
                "-t",
                formatTime(duration) + ".0",
                "-metadata:s:v",
                "rotate=0",
                "-vf",
                videoFilter,
                "-c:v",
                "libx264",
                "-preset",
                "ultrafast",
                "-crf",
                "30",
                "-ar",
                "44100",
                "-b:a",
                "128k",
                "-c:a",
                "aac",
                "-strict",
                "-2",
                desDir
        };
        return cmdFilter;
    }

    /**
     * @param srcDir Source file path
     * @param imageDir Overlay image path
     * @param desDir Destination path
     * @param duration Duration of the output
     * @param size Size of the overlay (not used)
     * @param position Position of the overlay
     * @return returns cmd
     *
     * **/
    public static String[] buildOverlayArgs(String srcDir, String imageDir, String desDir,
                     int duration, String size, String position) {

        if (size.length() == 0) {

        }
        // Each position keeps a 10-pixel margin from the frame edges. For example, a 1280-wide
        // video with a 200-wide image at "top-right" gives x = 1280 - 200 - 10 = 1070.
        switch (position) {

            case "top-left":
                overlayFilter = "overlay=10:10";
                break;
            case "top-right":
                overlayFilter = "overlay=main_w-overlay_w-10:10";
                break;
            case "center":
                overlayFilter = "overlay=main_w/2-overlay_w/2:main_h/2-overlay_h/2";
                break;
            case "bottom-left":
                overlayFilter = "overlay=10:main_h-overlay_h-10";
                break;
            case "bottom-right":
                overlayFilter = "overlay=main_w-overlay_w-10:main_h-overlay_h-10";
                break;
        }

        // Input 0 is the main video and input 1 is the overlay image. The audio is copied
        // untouched, and the duration has no ".0" suffix.
        String cmdAddOverlay[] = {
                "-y",
                "-i",
                srcDir,
                "-i",
                imageDir,
                "-t",
                formatTime(duration),
                "-filter_complex",
                overlayFilter,
                "-c:a",
                "copy",
                desDir
        };
        return cmdAddOverlay;
    }

    /**
     * @param srcDir Source file path
     * @param desDir Destination path
     * @param startSec Start time
     * @param endSec End time
     *
     * @return returns cmd
     *
     * **/
    public static String[] buildClipArgs(String srcDir, int startSec, int endSec, String desDir) {

        // "-ss" comes after "-i", so ffmpeg decodes and discards frames up to the start point. For
        // start 65 and end 190 this gives "-ss 65.00 -t 00:02:05.00". No codec is named, so ffmpeg
        // picks encoders from the destination's extension.
        String cmdCopyVideo[] = {
                "-y",
                "-i",
                srcDir,
                "-ss",
                startSec + ".00",
                "-t",
                formatSpan(startSec, endSec) + ".00",
                "-preset",
                "ultrafast",
                desDir
        };

        return cmdCopyVideo;
    }

    /**
     * @param srcDir Source file path
     * @param imageDir Overlay image path
     * @param desDir Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildImageOverlayArgs(String srcDir, int sourceWidth, int originalWidth,
                                                 String imageDir, int duration, String desDir) {

        // Scales input 0 to a sourceWidth square and labels that result [image]. It then centres
        // input 1 over it, converts to yuv420p, and scales to an originalWidth square. With 720
        // and 480 the graph holds "scale=720x720" and "scale=480x480", so the output is always
        // square.
        String cmdImageOverlay[] = {
                "-y",
                "-i",
                srcDir,
                "-i",
                imageDir,
                "-t",
                formatTime(duration),
                "-filter_complex",
                "[0:v]scale=" + sourceWidth + "x" + sourceWidth + "[image];[image][1:v]overlay=main_w/2-overlay_w/2:main_h/2-overlay_h/2,format=yuv420p,scale=" + originalWidth + "x" + originalWidth,
                "-metadata:s:v",
                "rotate=0",
                "-preset",
                "ultrafast",
                "-ar",
                "44100",
                "-ac",
                "2",
                "-ab",
                "128k",
                "-strict",
                "-2",
                desDir
        };
        return cmdImageOverlay;
    }

    /**
     * @param srcDir Source file path
     * @param startSec Start time
     * @param endSec End time
     * @param desDir Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildFrameExtractArgs(String srcDir, int startSec, int endSec, String desDir) {
        // The image2 muxer writes one file per frame, so desDir needs a numbering pattern such as
        // %03d. At fps=15, a 4-second span yields about 60 images.
        String frmeExtractCmd[] = {
                "-y",
                "-i",
                srcDir,
                "-ss",
                formatTime(startSec),
                "-t",
                formatSpan(startSec, endSec),
                "-f",
                "image2",
                "-vf",
                "fps=fps=15",
                desDir
        };

        return frmeExtractCmd;
    }

    /**
     * @param srcDir Source file path
     * @param ptsFactor Speed to be apply on video
     * @param audioTempo Tempo to be apply on audio
     * @param duration Duration of the output
     * @param videoFilter Filter to be apply on video after the speed change
     * @param dest Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildSpeedArgs(String srcDir, String ptsFactor,
                                          String audioTempo, int duration, String videoFilter, String dest) {
        // setpts multiplies the timestamps, so "0.5" plays twice as fast. atempo changes the audio
        // rate, so "2.0" would match that speed and keep the sound in step. The two chains have no
        // labels, so ffmpeg feeds them the first video and the first audio stream. "-t" limits the
        // retimed output.
        String speedCommand[] = {"-y", "-i", srcDir,
                "-t",
                formatTime(duration),
                "-filter_complex",
                "setpts=" + ptsFactor + "*PTS;atempo=" + audioTempo,
                "-metadata:s:v", "rotate=0", "-preset",
                "ultrafast",
                "-ar", "44100", "-c:a",
                "aac",
                "-ab",
                "128k",
                "-strict",
                "-2", dest};

        // A non-empty videoFilter is chained after setpts, so it runs on the retimed frames. videoFilter must
        // not be null.
        if (videoFilter.length() != 0) {
            speedCommand = new String[]{"-y", "-i", srcDir,
                    "-t",
                    formatTime(duration),
                    "-filter_complex",
                    "setpts=" + ptsFactor + "*PTS," + videoFilter + ";atempo=" + audioTempo,
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100", "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2", dest};
        }
        return speedCommand;
    }


    /**
     * @param videoDir Source video path
     * @param audioDir Audio to put on the video
     * @param desDir Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildAddAudioArgs(String videoDir, String audioDir, String desDir) {

        // Keeps the picture of input 0 and takes the sound of input 1; the video's own sound is
        // dropped. The picture is copied as it is and the audio re-encoded to AAC, so any audio
        // format fits the mp4. The audio is padded with silence and "-shortest" ends the output
        // with the picture, so it is as long as the video.
        String cmdAddAudio[] = {
                "-y",
                "-i",
                videoDir,
                "-i",
                audioDir,
                "-map",
                "0:v:0",
                "-map",
                "1:a:0",
                "-c:v",
                "copy",
                "-af",
                "apad",
                "-c:a",
                "aac",
                "-ar",
                "44100",
                "-b:a",
                "128k",
                "-shortest",
                "-strict",
                "-2",
                desDir
        };
        return cmdAddAudio;
    }


    /**
     * @param srcFile Source file path
     * @param degre Degree to rotate
     * @param destFile Destination path
     * @return returns cmd
     *
     * **/
    public static String[] buildRotateArgs(String srcFile, String degre, String destFile) {
        // transpose=1 turns 90° clockwise and transpose=2 turns 90° counter-clockwise, so two
        // transpose=2 give 180°. Any degree other than "90", "180" or "270" returns null.
        String rotateCommand[] = null;
            if (degre.equalsIgnoreCase("180")) {
                rotateCommand = new String[]{"-y", "-i", srcFile, "-vf", "transpose=2,transpose=2", destFile};
            } else if (degre.equalsIgnoreCase("90")) {
                rotateCommand = new String[]{"-y", "-i", srcFile, "-vf", "transpose=1", destFile};
            } else if (degre.equalsIgnoreCase("270")) {
                rotateCommand = new String[]{"-y", "-i", srcFile, "-vf", "transpose=2", destFile};
            }

        return rotateCommand;
    }


    /**
     * @param times Time value in seconds
     *
     * @return String
     * convert time to hh:mm:ss format
     *
     * **/
    private static String formatTime(int times) {
        // For example, 3725 s gives 01:02:05. Hours are not capped, so 360000 s gives "100:00:00".
        int hour = times / 3600;
        int leftSec = times % 3600;
        int minute = leftSec / 60;
        int second = leftSec % 60;

        String hourStr = twoDigits(hour);
        String minStr = twoDigits(minute);
        String secStr = twoDigits(second);
        return hourStr + ":" + minStr + ":" + secStr;
    }

    /**
     * @param startSec Start time
     * @param endSec End time
     *
     * @return String : String after format
     *
     * **/
    private static String formatSpan(int startSec, int endSec) {
        // An end before the start yields a zero span ("00:00:00") instead of a negative time.
        if (startSec <= endSec) {
            return formatTime(endSec - startSec);
        } else {
            return formatTime(0);
        }
    }

    /**
     * @param unitTime : Time value to convert
     *
     * @return String
     *
     * **/
    private static String twoDigits(int unitTime) {

        String result;
        // Pads 0–9 to two digits ("7" becomes "07"). Values of 10 and up are returned as they are
        // ("123" stays "123").
        if (unitTime == 0) {
            result = "00";
        } else if (unitTime / 10 == 0) {
            result = "0" + unitTime;
        } else {
            result = String.valueOf(unitTime);
        }
        return result;
    }

    /**
     * @param srcDir : Source file path
     * @param bitrate : Bitrate
     * @param desDir :Destination path
     * @return returns cmd
     *
     * **/

    public static String [] buildBitrateArgs(String srcDir, String bitrate, int duration, String desDir){

    // bitrate is a number of kbit/s given as text, so "800" becomes "-b:v 800k".
    String cmdBitrate [] = {
            "-y",
            "-i",
            srcDir,
            "-b:v",
            bitrate + "k",
            "-preset",
            "ultrafast",
            desDir
    };

    return cmdBitrate;
    }

    /**
     * @param srcDir : Source file path
     * @param effectName : Effect name
     * @param duration : Duration of the output
     * @param videoFilter : Video Filters
     * @param desDir : Destination path
     * @return String []
     * **/
    public static String [] buildEffectArgs(String srcDir, String effectName, int duration, String videoFilter, String desDir){

        // A trailing comma lets the caller's filters run before the effect filter. An empty videoFilter
        // leaves the effect on its own.
        String filterPrefix = "";
        if (videoFilter.length() != 0) {
            filterPrefix = videoFilter + ",";
        }


        // Unknown effect names fall back to this array, which matches "original": saturation is
        // raised to 2.5. Names are matched ignoring case.
        String originalCmnd[] = {"-y", "-i",
                srcDir,
                "-t",
                formatTime(duration),
                "-vf",
                filterPrefix + "hue=h=0:s=2.5",
                "-metadata:s:v", "rotate=0", "-preset",
                "ultrafast",
                "-ar", "44100", "-c:a",
                "aac",
                "-ab",
                "128k",
                "-strict",
                "-2",
                desDir};
        String otherCmnd[];

        if (effectName.equalsIgnoreCase("original")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=0:s=2.5",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //orignal
        else if (effectName.equalsIgnoreCase("blacknwhite")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=0:s=0",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //black n white
        else if (effectName.equalsIgnoreCase("colorswing")) {
            // The hue turns one full turn (2π radians) each second of output. The saturation
            // follows sin + 1 and so swings between 0 and 2.
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=H=2*PI*t: s=sin(2*PI*t)+1",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //color swing
        else if (effectName.equalsIgnoreCase("blur")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "boxblur=2:1:cr=0.5:ar=0.5",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir}; //blur
            return otherCmnd;
        } //blur
        else if (effectName.equalsIgnoreCase("negative")) {
            // negval inverts only the luma plane; the chroma planes pass through unchanged.
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "lutyuv=y=negval",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};//negative
            return otherCmnd;
        } //negetive
        else if (effectName.equalsIgnoreCase("noise")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "noise=alls=20:allf=t+u",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};//noise
            return otherCmnd;
        } //noise
        else if (effectName.equalsIgnoreCase("unsharp")) {
            // The negative amounts make unsharp soften luma and chroma with a 7x7 matrix.
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "unsharp=7:7:-2:7:7:-2",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};//unsharp
            return otherCmnd;
        } //unsharp
        else if (effectName.equalsIgnoreCase("sharp")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};//sharp
            return otherCmnd;
        } //sharp
        else if (effectName.equalsIgnoreCase("vignette")) {
            // Angle is π/4 plus a small random jitter. eval=frame re-evaluates it for every frame,
            // which makes the vignette flicker.
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "vignette='PI/4+random(1)*PI/50':eval=frame",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};//vignet
            return otherCmnd;
        } //vignet
        else if (effectName.equalsIgnoreCase("oldfilm")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=0:s=-0.4",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //oldfilm
        else if (effectName.equalsIgnoreCase("sepia")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=0.35:s=0.25",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //sepia
        else if (effectName.equalsIgnoreCase("redboost")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=-0.05:s=0.20",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //redboost
        else if (effectName.equalsIgnoreCase("blue")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "hue=h=2.15:s=0.25",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //blue
        else if (effectName.equalsIgnoreCase("contrast")) {
            // colorlevels works on RGB, so "-pix_fmt yuv420p" forces the output back to the common
            // 4:2:0 layout.
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "colorlevels=rimin=0.039:gimin=0.039:bimin=0.039:rimax=0.96:gimax=0.96:bimax=0.96",
                    "-pix_fmt", "yuv420p",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        } //contrast
        else if (effectName.equalsIgnoreCase("bright")) {
            otherCmnd = new String[]{"-y", "-i",
                    srcDir,
                    "-t",
                    formatTime(duration),
                    "-vf",
                    filterPrefix + "colorlevels=romin=0.5:gomin=0.5:bomin=0.5",
                    "-pix_fmt", "yuv420p",
                    "-metadata:s:v", "rotate=0", "-preset",
                    "ultrafast",
                    "-ar", "44100",
                    "-c:a",
                    "aac",
                    "-ab",
                    "128k",
                    "-strict",
                    "-2",
                    desDir};
            return otherCmnd;
        }//bright

        return originalCmnd;
    }
}
