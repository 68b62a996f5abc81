/*
 * Keeps items in a ring buffer: head indexes the oldest, count is the number held, and slot (head
 * + count) % length takes the next one.
 */
package unnamed;

/**
 * First-in first-out queue in a growing ring buffer.
 */
public class ObjectQueue {
    public int count;
    private Object[] items;
    private int head;
    private final int increment;

    public ObjectQueue(int capacity, int increment) {
        this.items = new Object[capacity < 1 ? 1 : capacity];
        this.increment = increment < 1 ? 1 : increment;
    }

    public void enqueue(Object item) {
        // When the buffer is full, the items are copied out oldest first into a larger array, so
        // head restarts at 0; for example, capacity 2 with increment 3 grows to 5.
        if (count == items.length) {
            Object[] grown = new Object[items.length + increment];
            for (int i = 0; i < count; i++) {
                grown[i] = items[(head + i) % items.length];
            }
            items = grown;
            head = 0;
        }
        items[(head + count) % items.length] = item;
        count++;
    }

    /**
     * The oldest item; null when the queue is empty.
     */
    public Object dequeue() {
        if (count == 0) {
            return null;
        }
        Object item = items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        count--;
        return item;
    }
}
