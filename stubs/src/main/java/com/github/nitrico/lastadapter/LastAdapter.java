/*
 * Replacement for com.github.nitrico.lastadapter.LastAdapter (LastAdapter library, not served to
 * this build). Small working replacement: a RecyclerView adapter that inflates each row's layout
 * through data binding, sets the item as the binding variable, and follows the changes of an
 * ObservableList while attached.
 */
package com.github.nitrico.lastadapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastAdapter extends RecyclerView.Adapter<Holder<ViewDataBinding>> {

    private final List<?> list;
    private final int variable;
    private final Map<Class<?>, BaseType> map = new HashMap<>();
    private final SparseArray<BaseType> typesByLayout = new SparseArray<>();
    private TypeHandler handler;
    private int attachedCount;

    @SuppressWarnings("rawtypes")
    private final ObservableList.OnListChangedCallback<ObservableList> callback =
            new ObservableList.OnListChangedCallback<ObservableList>() {
                @Override
                public void onChanged(ObservableList sender) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(ObservableList sender, int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(ObservableList sender, int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(ObservableList sender, int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }
            };

    public LastAdapter(List<?> list, int variable) {
        this.list = list;
        this.variable = variable;
    }

    /** Rows of items of this class use this layout, unless a handler gives another type. */
    public LastAdapter map(Class<?> clazz, int layout) {
        map.put(clazz, new BaseType(layout));
        return this;
    }

    public LastAdapter handler(TypeHandler handler) {
        this.handler = handler;
        return this;
    }

    public LastAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    private BaseType getType(int position) {
        Object item = list.get(position);
        BaseType type = handler != null ? handler.getItemType(item, position) : null;
        if (type == null) {
            type = map.get(item.getClass());
        }
        if (type == null) {
            throw new IllegalStateException("No layout for " + item.getClass().getName());
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        BaseType type = getType(position);
        typesByLayout.put(type.getLayout(), type);
        return type.getLayout();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Holder<ViewDataBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        Holder<ViewDataBinding> holder = new Holder<>(binding);
        BaseType type = typesByLayout.get(viewType);
        if (type instanceof ItemType) {
            ((ItemType<ViewDataBinding>) type).onCreate(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<ViewDataBinding> holder, int position) {
        holder.getBinding().setVariable(variable, list.get(position));
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (attachedCount++ == 0 && list instanceof ObservableList) {
            ((ObservableList) list).addOnListChangedCallback(callback);
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (--attachedCount == 0 && list instanceof ObservableList) {
            ((ObservableList) list).removeOnListChangedCallback(callback);
        }
    }
}
