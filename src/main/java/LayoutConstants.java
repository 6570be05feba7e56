interface LayoutConstants {
    int barHeight = Dimensions.anchor;
    /**
     * Menu and secondary offsets both sit 199 pixels above the screen bottom.
     */
    int menuYOffset = Screen.screenHeight - 199;
    int iconButtonSize = Dimensions.anchor + 42;
    int secondaryYOffset = Screen.screenHeight - 199;
    int secondaryButtonSize = Dimensions.anchor + 42;
    int barWidth = Dimensions.anchor + 5;
    // x of the cursor icon beside a list
    int panelX = Layout.MARGIN;
}
