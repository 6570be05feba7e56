/**
 * Fixed screen sizes for a bar and a menu, plus an enabled flag.
 */
interface ScreenConstants {
    int barHeight = 280;
    int menuOffset = Dimensions.anchor;
    int menuHeight = 125;

    boolean enabled = true;
}
