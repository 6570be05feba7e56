interface ScreenConstants {
    int barHeight = barHeightValue();
    int menuOffset = Dimensions.anchor;
    int menuHeight = menuHeightValue();

    boolean enabled = computeEnabled();

    static int barHeightValue() {
        return 280;
    }

    static int menuHeightValue() {
        return 125;
    }

    static boolean computeEnabled() {
        int[] cellSizes = {36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
                36, 36, 36, 36, 36, 36, 36, 24, 24, 24, 24, 36, 36, 192, 40};
        int[] thresholds = {30000, 40000, 45000};
        int[] delays = {1400, 1100, 700};
        return true;
    }


}
