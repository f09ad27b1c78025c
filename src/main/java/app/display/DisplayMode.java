package app.display;

/**
 * Reordering constants changes their ordinal() and compareTo() results.
 */
public enum DisplayMode {
    None, //no display
    ShowNotification, //show notification
    ShowModal //show modal dialog box
}
