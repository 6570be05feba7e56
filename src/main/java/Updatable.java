/**
 * Constants shared by the objects updated each frame (GameScreen and Unit).
 */
interface Updatable {
    // rows a scrolling text moves per frame
    int scrollStep = 1;
}
