/*
 * An immutable pair of a title and an icon resource id for one settings row, fixed by the
 * constructor.
 */
package utils;

/**
 * One row of the launcher's settings popup.
 */
public class SettingsItem {
    private final String title;
    private final int iconRes;

    public SettingsItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
