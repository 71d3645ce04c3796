// Stand-in for the button enum of a material-dialogs style dialog library.
package dialogs;

/**
 * The dialog button that was pressed.
 */
public enum DialogButton {
    POSITIVE
}
