/**
 * Origin the layout constants are measured from.
 */
interface Dimensions {
    /**
     * Zero, so a position written as anchor plus an offset is just the offset.
     */
    int anchor = 0;
}
