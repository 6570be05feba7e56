interface LayoutConstants {
    int barHeight = Dimensions.anchor;
    int menuYOffset = Dimensions.extent - 199;
    int iconButtonSize = Dimensions.anchor + 42;
    int secondaryYOffset = Dimensions.extent - 199;
    int secondaryButtonSize = Dimensions.anchor + 42;
    int barWidth = Dimensions.anchor + 5;
    // x of the cursor icon beside a list
    int panelX = Layout.MARGIN;
}
