/**
 * Holds one constant: 100 as the full percentage value.
 */
interface TimingConstants {
    int fullPercent = 100;
}
