/*
 * Presents several lists as one List without copying them: each operation walks the backing lists
 * in order, and index-based calls translate a merged index into a backing list and a local index
 * through getListForIndex. Writes through the view land in the backing lists, and size is
 * recomputed on each call, so direct changes to those lists also show through. Nested ListMergers
 * are flattened in the constructor, so lookups never recurse. Appends go to the last backing list,
 * and close closes each backing list that is Closeable.
 */
package com.tibco.spotfire.metrics.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListMerger<T> implements List<T>, Closeable {

	private List<List<T>> mLists;

	@SafeVarargs
	public ListMerger(@NotNull List<T>... lists) {
		this.mLists = new ArrayList<>();
		final List<List<T>> alSafe = Arrays.asList(lists);
		// A ListMerger argument contributes its own backing lists directly instead of being
		// wrapped as a single list.
		for (final List<T> list : alSafe) {
			if (list instanceof ListMerger) {
				final ListMerger<T> alm = (ListMerger<T>) list;
				this.mLists.addAll(alm.mLists);
			} else {
				this.mLists.add(list);
			}
		}
	}

	@Override
	public int size() {
		int s = 0;
		for (final List<T> list : this.mLists) {
			// Summed on every call, so the cost grows with the number of backing lists and the
			// result follows their current sizes.
			s += list.size();
		}
		return s;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public boolean contains(Object o) {
		for (final List<T> list : this.mLists) {
			if (list.contains(o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public @NotNull
	Iterator<T> iterator() {
		// The iterator captures size() once, when it is created, and follows only its own
		// removals and additions.
		return new ListMergerIterator<>(this, 0);
	}

	@Override
	public @NotNull
	Object[] toArray() {
		final Object[] array = new Object[size()];
		int count = 0;
		for (final List<T> list : this.mLists) {
			for (final T t : list) {
				array[count++] = t;
			}
		}
		return array;
	}

	@Override
	public @NotNull
	<U> U[] toArray(U[] a) {
		// A shorter a is replaced by a new array of its type with size() slots. Slots past size()
		// are left unchanged.
		if (a.length < size()) {
			a = Arrays.copyOf(a, size());
		}
		int count = 0;
		for (final List<T> list : this.mLists) {
			for (final T t : list) {
				a[count++] = (U) t;
			}
		}
		return a;
	}

	@Override
	public boolean add(T t) {
		// Built with no lists, mLists.size() - 1 is -1, and the get throws
		// IndexOutOfBoundsException.
		final List<T> list = this.mLists.get(this.mLists.size() - 1);
		return list != null && list.add(t);
	}

	@Override
	public boolean remove(Object o) {
		final int toRemoveIndex = indexOf(o);
		return toRemoveIndex != -1 && (remove(toRemoveIndex) != null);
	}

	@Override
	public boolean containsAll(@NotNull Collection<?> c) {
		for (final Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(@NotNull Collection<? extends T> c) {
		final List<T> list = this.mLists.get(this.mLists.size() - 1);
		return list != null && list.addAll(c);
	}

	@Override
	public boolean addAll(int index, @NotNull Collection<? extends T> c) {
		final ListAndIndex<T> listAndIndex = getListForIndex(index);
		// An index at or past size() has no owning list, so this returns false. The same case
		// makes get, set and remove return null; add(int, T) appends at size() and does nothing
		// past it.
		return listAndIndex != null && listAndIndex.list != null && listAndIndex.list.addAll(listAndIndex.index, c);
	}

	@Override
	public boolean removeAll(@NotNull Collection<?> c) {
		boolean res = true;
		for (final List<T> list : this.mLists) {
			if (!list.removeAll(c)) {
				res = false;
			}
		}
		return res;
	}

	@Override
	public boolean retainAll(@NotNull Collection<?> c) {
		boolean res = true;
		for (final List<T> list : this.mLists) {
			res = list.retainAll(c);
		}
		return res;
	}

	@Override
	public void clear() {
		for (final List<T> list : this.mLists) {
			list.clear();
		}
	}

	@Override
	public T get(int index) {
		final ListAndIndex<T> listAndIndex = getListForIndex(index);
		return listAndIndex == null || listAndIndex.list == null ? null : listAndIndex.list.get(listAndIndex.index);
	}

	@Override
	public T set(int index, T element) {
		final ListAndIndex<T> listAndIndex = getListForIndex(index);
		return listAndIndex == null || listAndIndex.list == null ? null : listAndIndex.list.set(listAndIndex.index, element);
	}

	@Override
	public void add(int index, T element) {
		final ListAndIndex<T> listAndIndex = getListForIndex(index);
		if (listAndIndex != null && listAndIndex.list != null) {
			listAndIndex.list.add(listAndIndex.index, element);
		} else if (index == size()) {
			add(element);
		}
	}

	@Override
	public T remove(int index) {
		final ListAndIndex<T> listAndIndex = getListForIndex(index);
		return listAndIndex == null || listAndIndex.list == null ? null : listAndIndex.list.remove(listAndIndex.index);
	}

	@Override
	public int indexOf(Object o) {
		int basePos = 0;
		for (final List<T> list : this.mLists) {
			// With lists [a, b] and [c, a], indexOf(a) returns 0, while indexOf(c) adds 2 for the
			// first list and returns 2.
			final int ind = list.indexOf(o);
			if (ind != -1) {
				return basePos + ind;
			} else {
				basePos += list.size();
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		int counter = size();
		// counter starts at the total size and drops by each list's size walking backwards, so it
		// holds list i's merged offset; with [a, b] and [c, a], lastIndexOf(a) gives 4 - 2 + 1 =
		// 3.
		for (int i = this.mLists.size() - 1; i >= 0; i--) {
			final List<T> list = this.mLists.get(i);
			counter -= list.size();
			final int ind = list.lastIndexOf(o);
			if (ind != -1) {
				return counter + ind;
			}
		}
		return -1;
	}

	@Override
	public @NotNull
	ListIterator<T> listIterator() {
		return new ListMergerIterator<>(this, 0);
	}

	@Override
	public @NotNull
	ListIterator<T> listIterator(int index) {
		return new ListMergerIterator<>(this, index);
	}

	@Override
	public @NotNull
	List<T> subList(int fromIndex, int toIndex) {
		final List<T> res;
		// The result is a new ArrayList, not a view, so edits to it never reach the backing lists;
		// a reversed range gives an empty list instead of throwing.
		if (toIndex < fromIndex) {
			res = new ArrayList<>();
		} else {
			res = new ArrayList<>(toIndex - fromIndex);
			for (int i = fromIndex; i < toIndex; i++) {
				res.add(get(i));
			}
		}
		return res;
	}

	protected @Nullable
	ListAndIndex<T> getListForIndex(int index) {
		// counter is the running end offset of the lists seen so far; with sizes 2, 0 and 3, index
		// 2 fails against 2 twice and stops at 5, mapping to local index 2 - 5 + 3 = 0, so
		// boundary indexes land at the start of the next non-empty list.
		int counter = 0;
		for (final List<T> arr : this.mLists) {
			counter += arr.size();
			if (index < counter) {
				final ListAndIndex<T> listAndIndex = new ListAndIndex<>();
				listAndIndex.list = arr;
				listAndIndex.index = index - counter + arr.size();
				return listAndIndex;
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		// A list that is not Closeable is skipped; an IOException from one list ends the loop,
		// leaving later lists unclosed.
		for (final List<T> list : this.mLists) {
			if (list instanceof Closeable) {
				((Closeable) list).close();
			}
		}
	}


	/**
	 * Pairs a backing list with the position inside it that a merged index maps to.
	 */
	protected static class ListAndIndex<T> {
		public List<T> list;
		public int index;
	}

	protected static class ListMergerIterator<T> implements ListIterator<T> {

		private List<T> mList;
		private int mIndex;
		private int mSize;

		public ListMergerIterator(List<T> list, int startIndex) {
			this.mList = list;
			this.mIndex = startIndex;
			// mSize is captured here, and only this iterator's remove and add update it.
			this.mSize = list.size();
		}

		@Override
		public boolean hasNext() {
			return this.mIndex < this.mSize;
		}

		@Override
		public T next() {
			// Reads by position with no bounds check of its own; on a ListMerger, an index past
			// the end yields null from get.
			return this.mList.get(this.mIndex++);
		}

		@Override
		public boolean hasPrevious() {
			final int newIndex = this.mIndex - 1;
			return newIndex >= 0;
		}

		@Override
		public T previous() {
			return this.mList.get(--this.mIndex);
		}

		@Override
		public int nextIndex() {
			return this.mIndex;
		}

		@Override
		public int previousIndex() {
			return this.mIndex - 1;
		}

		@Override
		public void remove() {
			//will remove the element before the cursor
			this.mList.remove(--this.mIndex);
			// Lowering both fields keeps the cursor on the element that followed the removed one
			// and keeps hasNext in step.
			this.mSize--;
		}

		@Override
		public void set(T t) {
			this.mList.set(this.mIndex - 1, t);
		}

		@Override
		public void add(T t) {
			//will add at current location (before current one)
			this.mList.add(this.mIndex++, t);
			// Raising mIndex leaves the cursor after the inserted element, so next returns the
			// element that was already at the cursor.
			this.mSize++;
		}
	}

}
