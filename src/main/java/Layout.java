/**
 * Margins of the text lists and touch areas.
 */
interface Layout {
    int MARGIN = 5;
    int SPACING = 4;
    int centerX = 0;
}
