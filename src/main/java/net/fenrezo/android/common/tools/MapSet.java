/*
 * Keeps models in insertion order in a list plus an id-to-model map, so ids stay unique and lookup
 * by id is direct. Adds go through addModel, which rejects a repeated id. The removal methods
 * change the list by equals and then rebuild the map from it, so the map follows the list after
 * each change.
 */
package net.fenrezo.android.common.tools;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapSet<E extends MapSet.MapSetModel> implements Serializable,Collection {

    public interface MapSetModel {
        String getId();
    }

    private ArrayList<E> mList = new ArrayList<>();
    private HashMap<String, E> mIdMap = new HashMap<>();

    @Override
    public boolean add(Object o) {
        // Unchecked cast: an element that is not a MapSetModel throws ClassCastException.
        return addModel((E) (MapSetModel) o);
    }

    public E getById(String id) {
        if (mIdMap.containsKey(id)) {
            // Returns null for an unknown id.
            return mIdMap.get(id);
        }
        return null;
    }

    public boolean addModel(E model) {
        boolean result;
        // A model whose id is already present is not added and the earlier one stays; false is
        // returned in that case.
        if (result = !mIdMap.containsKey(model.getId())) {
            mList.add(model);
            mIdMap.put(model.getId(), model);
        }
        return result;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean result = false;
        if (collection != null) {
            result = true;
            for (E model : (Collection<E>) collection) {
                // Every element is offered even after a failure, but the result is true only when
                // each one was added. An empty collection yields true and null yields false.
                result = (addModel(model) && result) && true;
            }
        }
        return result;
    }

    @Deprecated
    public E getByIndex(int index) {
        return mList.get(index);
    }

    @Override
    public Object[] toArray() {
        return mList.toArray();
    }

    public ArrayList<E> toList() {
        // Returns a copy, so changing it leaves the set untouched.
        return new ArrayList<>(mList);
    }

    @NonNull
    @Override
    public Object[] toArray(Object[] array) {
        return mList.toArray(array);
    }

    @Override
    public void clear() {
        mList.clear();
        mIdMap.clear();
    }

    @Override
    public boolean contains(Object o) {
        return mList.contains(o);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return mList.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Iterates a snapshot, so the set can be changed while looping, and removing through the
        // iterator leaves the set unchanged.
        return new ArrayList<>(mList).iterator();
    }

    @Override
    public boolean remove(Object o) {
        boolean result = false;
        if (o instanceof MapSetModel) {
            // The index is rebuilt after the list removal. contains and the list removal match by
            // equals, not by id.
            result = mList.remove(o);
            rebuildIdMap();
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection collection) {
        boolean result = mList.removeAll(collection);
        rebuildIdMap();
        return result;
    }

    @Override
    public boolean retainAll(Collection collection) {
        boolean result = mList.retainAll(collection);
        rebuildIdMap();
        return result;
    }

    /**
     * A model with an equal id would replace an earlier one here, but addModel keeps ids unique.
     */
    private void rebuildIdMap() {
        mIdMap.clear();
        for (E model : mList) {
            mIdMap.put(model.getId(), model);
        }
    }

    @Override
    public int size() {
        return mList.size();
    }

    public List<E> subList(int fromIndex, int toIndex) {
        // Returns a view over the internal list, not a copy.
        return mList.subList(fromIndex, toIndex);
    }

    public int indexOf(E object) {
        return mList.indexOf(object);
    }

}
