package com.tibco.spotfire.metrics.sparsearray;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A specialized compactable collection for int keys and Object values.
 *
 */
public class SparseArray<T> implements Serializable
{
	private static final long serialVersionUID = -6688219043300968915L;

	/** Initial capacity in absence of explicit capacity. */
	private static final int DEFAULT_CAPACITY = 10;

	/**
	 * The keys table for the <code>SparseArray</code>.
	 */
	protected int[] mKeys;

	/**
	 * The values table for the <code>SparseArray</code>.
	 */
	protected Object[] mValues;

	/**
	 * The size for the <code>SparseArray</code>.
	 */
	protected int mSize;

	/**
	 * Constructs a new instance of <code>SparseArray</code> with a default
	 * capacity.
	 * 
	 */
	public SparseArray()
	{
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Constructs a new instance of <code>SparseArray</code> with a specified
	 * capacity.
	 * 
	 * @param capacity
	 *            the initial capacity of this <code>SparseArray</code>.
	 */
	public SparseArray(int capacity)
	{
		mKeys = new int[capacity];
		mValues = new Object[capacity];
	}

	/**
	 * Returns the object at the given index.
	 * 
	 * @param index
	 *            the key/index for the map
	 * @return the object
	 */
	@Nullable
	public synchronized T get(int index)
	{
		// Null comes back both for a missing key and for a key stored with a null value. Use
		// containsKey to tell the two apart.
		int offset;
		offset = binarySearch(index);
		//noinspection unchecked
		return (offset < 0) ? null : (T) mValues[offset];
	}

	/**
	 * Puts the object into this collection using the index as the key. If an
	 * object has previously been put into this collection with the same index,
	 * then that object is replaced.
	 * 
	 * @param index
	 *            the key/index for the map
	 * @param object
	 *            the value for the collection
	 */
	public synchronized void set(int index, @Nullable T object)
	{
		// first time put?
		int offset = binarySearch(index);

		// An existing key is overwritten in place and the size is unchanged. A missing key gives
		// -(insertionPoint + 1), which is turned back into the insertion point below.
		if (offset >= 0)
		{
			// no, just replace object
			mValues[offset] = object;
			return;
		}

		// yes ready to insert
		// adjust offset
		offset = -(offset + 1);

		// check if the is there is a gap to put the object
		// otherwise expand the arrays
		offset = prepareArrays(offset);

		// Use the offset returned by prepareArrays, because growing the arrays can drop entries
		// and move the slot.
		mKeys[offset] = index;
		mValues[offset] = object;
		mSize++;
	}

	/**
	 * Determines the state of the map.
	 * 
	 * @return {@code true} when the map contains the key, {@code false} when the
	 *         map does not contain the key.
	 */
	public synchronized boolean containsKey(int index)
	{
		return (binarySearch(index) >= 0);
	}

	/**
	 * Removes all entries from the <code>SparseArray</code>.
	 */
	public synchronized void clear()
	{
		// New arrays of the same length release the old value references. The capacity is not
		// reduced.
		mSize = 0;

		mKeys = new int[mKeys.length];
		mValues = new Object[mValues.length];
	}

	/**
	 * Returns the array of keys.
	 * 
	 * @return The array of keys
	 */
	public synchronized int[] keyArray()
	{
		// This copies only the used prefix, in ascending key order. Changing the copy does not
		// affect the map.
		return Arrays.copyOf(mKeys, mSize);
	}

	/**
	 * Returns the list of values.
	 * 
	 * @return The list of values
	 */
	public synchronized List<T> valueList()
	{
		//noinspection unchecked
		return Arrays.asList((T[])Arrays.copyOf(mValues, mSize));
	}

	/**
	 * Returns the size of the <code>SparseArray</code>.
	 *
	 * @return The size of the {@link #mSize}.
	 */
	public int size()
	{
		// The count includes keys whose stored value is null, until growth drops them.
		return mSize;
	}

	/**
	 * Prepare the arrays.
	 */
	protected int prepareArrays(int offset)
	{
		int[] keys;
		Object[] values;
		// When full, both arrays double in length (10 slots become 20) and a one-slot gap is left
		// at the offset. Entries whose value is null are not copied, and mSize drops by one for
		// each of them.
		if (mSize >= mKeys.length)
		{
			int i = 0;
			int lSize = mKeys.length;
			final int lOffset = offset;

			keys = new int[lSize * 2];
			values = new Object[lSize * 2];

			for (int j = 0; j < lSize; j++)
			{
				if (j == lOffset)
				{
					i++;
				}

				final Object lValue = mValues[j];

				// null values are garbage collection candidates
				if (lValue == null)
				{
					if (j < lOffset)
					{
						offset--;
					}
					mSize--;
				}
				else
				{
					keys[i] = mKeys[j];
					values[i] = lValue;
					i++;
				}
			}

			mKeys = keys;
			mValues = values;
		}
		else
		{
			// Room remains, so entries from the offset upward shift up one slot, starting from the
			// last so that nothing is overwritten before it moves. For example, with keys [2,5,9],
			// inserting 7 at offset 2 moves 9 to slot 3.
			for (int i = mSize - 1; i >= offset; i--)
			{
				mKeys[i + 1] = mKeys[i];
				mValues[i + 1] = mValues[i];
			}
		}
		return offset;
	}

	/**
	 * Abstraction around Java array binary search. Specifics of the Java binary
	 * search API wrt to not found, and insertion points are hidden.
	 * 
	 * @param key
	 *            key to search for in this array.
	 * @return positive value if key is found - actual offset into the arrays,
	 *         negative value(-(offset + 1)) if key is not found - value can be
	 *         used as insertion point.
	 */
	protected int binarySearch(int key)
	{
		// Only the first mSize slots are searched, because later slots hold zeros or stale keys
		// outside the sorted order. For example, searching keys [2,5,9] for 7 returns -(2+1) = -3.
		return (mSize == 0) ? -1 : Arrays.binarySearch(mKeys, 0, mSize, key);
	}
}
