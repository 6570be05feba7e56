/**
 * Position of the numbers in the HUD.
 */
interface HudLayout {
    int numberX = 40;
    int numberY = 8;
}
