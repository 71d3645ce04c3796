// Stand-in for a consent SDK's error; the stand-in never reports one.
package consent;

public class ConsentError {
    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
