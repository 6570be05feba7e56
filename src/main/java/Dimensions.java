/**
 * Anchor and extent of the screen the layout constants are measured from.
 */
interface Dimensions {
    int anchor = 0;
    int extent = Screen.screenHeight;
}
