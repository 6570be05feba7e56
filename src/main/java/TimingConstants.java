interface TimingConstants {
    static int defaultBaseValue() {
        return 100;
    }

    int baseValue = defaultBaseValue();
}
