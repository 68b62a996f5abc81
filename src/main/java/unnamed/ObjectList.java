package unnamed;

public class ObjectList {

	public Object[] items;

	public ObjectList()
	{
		//Nothing to do
	}

	public ObjectList(int capacity)
	{
		resize(capacity);
	}

	public final void set(int index, Object value)
	{
		items[index] = value;
	}

	/**
	 * Grows the array when needed. For example, a length of 0 becomes 4, and a length of 10
	 * becomes 15, or 21 when the index is 20.
	 */
	public final void put(int index, Object value)
	{

		int len = items == null ? 0 : items.length;

		//Not enough space in the array for assignment? Then resize it
		if(index >= len)
		{
			//Grow by half, at least to 4 and at least enough to hold the index
			int newLength;
			if((newLength = MathUtil.max(len + (len / 2), 4)) <= index)
				newLength = index + 1;

			//Resize the array
			resize(newLength);
		}

		//Set value and return
		items[index] = value;
	}

	/**
	 * Clears the slot without shifting; size() stays the same.
	 */
	public final boolean remove(int i)
	{

		boolean removed = false;

		if(items != null && i < items.length && items[i] != null)
		{
			items[i] = null;
			removed = true;
		}

		return removed;
	}

	public final void resize(int capacity)
	{

		if(items != null)
		{

			//If list already exists, create and copy the elements
			Object[] newItems = new Object[capacity];

			int len = items.length;

			if(capacity > len)
			{
				//If length of new array is longer than the origin, copy all items
				System.arraycopy(items, 0, newItems, 0, len);

			} else {

				//If length of new array is shorter than the origin, copy only what we can
				System.arraycopy(items, 0, newItems, 0, capacity);
			}

			//Copy was successful
			items = newItems;

		} else {

			//If list does not exist, create it
			if(capacity != 0)
			{
				items = new Object[capacity];
			}
		}
	}

	/**
	 * This is the capacity, including empty slots.
	 */
	public final int size()
	{

		//Retrieve the length of this array
		if(items == null)
		{
			return 0;
		}

		//Return length of the list
		return items.length;
	}

	public Object get(int index)
	{
		return items[index];
	}

	/**
	 * Sorts the first len items with a stable merge sort, using a scratch list of len slots.
	 */
	public final void sort(ValueComparator comparator, int len)
	{
		if(len > 1)
		{
			ObjectList scratch = new ObjectList(len);
			mergeSort(0, len - 1, comparator, scratch);
		}
	}

	public final void mergeSort(int leftIndex, int rightIndex, ValueComparator comparator, ObjectList scratch)
	{
		//Check if there are more than 1 element

		if(leftIndex >= rightIndex)
		{
			return;
		}

		//Merge sort the parts
		int len = rightIndex - leftIndex + 1;
		int mid = (leftIndex + rightIndex) / 2;
		mergeSort(leftIndex, mid, comparator, scratch);
		mergeSort(mid + 1, rightIndex, comparator, scratch);

		//Copy the range into the temporary list
		for(int x = 0; x < len; x++)
		{
			// The scratch list is used at offsets 0 to len-1 of each range, and the outer len
			// bounds them.
			scratch.set(x, get(leftIndex + x));
		}

		int posLeft = 0;
		int posRight = (mid - leftIndex) + 1;

		for(int x = 0; x < len; x++)
		{
			if(posRight > (rightIndex - leftIndex))
			{
				set(x + leftIndex, scratch.get(posLeft++));
				continue;
			}

			if(posLeft > (mid - leftIndex))
			{
				set(x + leftIndex, scratch.get(posRight++));
				continue;
			}

			// Equal items take the left side first, which keeps the sort stable.
			if(comparator.compare(scratch.get(posLeft), scratch.get(posRight)) > 0)
			{
				set(x + leftIndex, scratch.get(posRight++));
				continue;
			}

			set(x + leftIndex, scratch.get(posLeft++));
		}


	}
}
