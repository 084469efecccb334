/*
 * A RecyclerView adapter that is itself a List of items backed by an ArrayList. Each mutating
 * method changes the list and then sends the matching item notification, so views follow the data
 * without a full refresh. Reads delegate straight to the list. replaceWith turns the current
 * contents into a target list through removals, moves, inserts and changes instead of replacing
 * everything. Subclasses still supply view holder creation and binding.
 */
package com.dortalin.lorvador.droid.base.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public abstract class ArrayRecyclerAdapter<E, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements List<E> {

    /**
     * Guards each list change together with its notification; read methods and the moves inside
     * replaceWith do not take it.
     */
    private final Object lock = new Object();
    private final List<E> list;

    public ArrayRecyclerAdapter() {
        list = new ArrayList<>();
    }

    public ArrayRecyclerAdapter(int initialCapacity) {
        list = new ArrayList<>(initialCapacity);
    }

    public ArrayRecyclerAdapter(Collection<? extends E> c) {
        list = new ArrayList<>(c);
    }

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public void add(int location, E object) {
        synchronized (lock) {
            list.add(location, object);
            // The inserted position equals the index passed in.
            notifyItemInserted(location);
        }
    }

    @Override
    public boolean add(E object) {
        synchronized (lock) {
            // The old size is the index the appended item lands at, e.g. size 3 gives a
            // notification for position 3.
            int i = list.size();
            if (list.add(object)) {
                notifyItemInserted(i);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean addAll(int location, @NonNull Collection<? extends E> objects) {
        synchronized (lock) {
            if (list.addAll(location, objects)) {
                // An empty collection makes addAll return false, so no range notification is sent.
                notifyItemRangeInserted(location, objects.size());
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> objects) {
        synchronized (lock) {
            int prevEnd = list.size();
            if (list.addAll(objects)) {
                notifyItemRangeInserted(prevEnd, objects.size());
                return true;
            }

            return false;
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            final int size = list.size();
            // Nothing is notified when the list is already empty.
            if (size > 0) {
                list.clear();
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    @Override
    public boolean contains(Object object) {
        return list.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return list.containsAll(collection);
    }

    @Override
    public E get(int location) {
        return list.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return list.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Iterators and sub-lists are views of the backing list; changes made through them send no
        // notifications.
        return list.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return list.lastIndexOf(object);
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator() {
        return list.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator(int location) {
        return list.listIterator(location);
    }

    @Override
    public E remove(int location) {
        synchronized (lock) {
            E result = list.remove(location);
            notifyItemRemoved(location);
            return result;
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (lock) {
            // The index is read first because list.remove(Object) removes that same first
            // occurrence, which is the position to notify.
            int location = indexOf(object);
            if (list.remove(object)) {
                notifyItemRemoved(location);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        boolean result = false;
        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            E object = iterator.next();
            if (collection.contains(object)) {
                synchronized (lock) {
                    // Any earlier equal element also matched and was already removed, so indexOf
                    // finds the element at the iterator's position.
                    int location = indexOf(object);
                    iterator.remove();
                    notifyItemRemoved(location);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        boolean result = false;
        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            E object = iterator.next();
            if (!collection.contains(object)) {
                synchronized (lock) {
                    // Any earlier equal element also failed the check and was removed, so indexOf
                    // points at the current element.
                    int location = indexOf(object);
                    iterator.remove();
                    notifyItemRemoved(location);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public E set(int location, E object) {
        synchronized (lock) {
            E result = list.set(location, object);
            // Null-safe comparison; replacing an element with an equal one sends no change
            // notification.
            if (!Objects.equals(object, result)) {
                notifyItemChanged(location);
            }
            return result;
        }
    }

    @Override
    public int size() {
        return list.size();
    }

    @NonNull
    @Override
    public List<E> subList(int start, int end) {
        return list.subList(start, end);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return list.toArray(array);
    }

    /**
     * Empty and equal cases return early. For example, [a,b,c] to [c,a,d]: retainAll removes b,
     * leaving [a,c]. At i=0, c found at 1 moves to 0, giving [c,a]. At i=1, a is already in place.
     * At i=2, d is inserted, giving [c,a,d].
     */
    public void replaceWith(List<E> items) {
        if (list.isEmpty() && items.isEmpty()) {
            return;
        } else if (list.isEmpty()) {
            addAll(items);
            return;
        } else if (items.isEmpty()) {
            clear();
            return;
        } else if (list.equals(items)) {
            return;
        }

        // After this the list holds only elements that also occur in items, so every later removal
        // is for a surplus duplicate.
        retainAll(items);

        if (list.isEmpty()) {
            addAll(items);
            return;
        }

        // After step i, positions 0 to i match items.
        for (int i = 0; i < items.size(); i++) {
            E item = items.get(i);
            // Searched from i on, so elements already placed before i are not taken again.
            int prevIndex = list.subList(i, list.size()).indexOf(item);
            if (prevIndex != -1) {
                prevIndex += i;
            }

            if (prevIndex == -1) {
                add(i, item);
            } else if (prevIndex == i) {
                set(i, item);
            } else {
                // Moved on the backing list directly so one move notification replaces a remove
                // and an insert.
                this.list.remove(prevIndex);
                this.list.add(i, item);
                notifyItemMoved(prevIndex, i);
            }
        }

        // Surplus duplicates that had no counterpart left in items remain at the end.
        int extra = list.size() - items.size();
        // E.g. list [a,a] and items [a]: both a's survive retainAll, index 0 is set, and one
        // surplus item at index 1 is removed.
        if (extra > 0) {
            list.subList(items.size(), list.size()).clear();
            notifyItemRangeRemoved(items.size(), extra);
        }
    }
}
