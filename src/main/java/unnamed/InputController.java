package unnamed;

/**
 * Where a VideoCanvas sends its input: keys (flag 0 press or repeat, 65536 release), pointer
 * events (flag 131072 press or drag, 196608 release) and the canvas being hidden.
 */
public interface InputController {
    void onHide();

    void onKey(int keyCode, int flag);

    /**
     * 196608 includes the 131072 bit, so compare flags with == and not with a mask.
     */
    void onPointer(int x, int y, int flag);
}
