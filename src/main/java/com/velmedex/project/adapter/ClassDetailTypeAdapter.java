/*
 * Shows a row of tag labels from a category's sub-list and highlights the one tapped. A tap stores
 * the position and redraws every row through notifyDataSetChanged, so only that row gets the
 * accent colour. It then passes the position to the subclass through positionClick.
 */
package com.velmedex.project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.bean.CategoryBean;

import java.util.List;

/**
 * 分类详情顶部的标签栏，选中的标签高亮
 */
public abstract class ClassDetailTypeAdapter extends RecyclerView.Adapter<ClassDetailTypeAdapter.Holder> {
    private Context context;
    private List<CategoryBean.NextListBeanX.NextListBean> list;
    /**
     * -1 matches no row, so nothing is highlighted until a tap or a call to setSelectedPosition.
     */
    private int selectedPosition = -1;

    public ClassDetailTypeAdapter(Context context, List<CategoryBean.NextListBeanX.NextListBean> list) {
        this.context = context;
        this.list = list;
    }

    public abstract void positionClick(int pos);

    public CategoryBean.NextListBeanX.NextListBean getItem(int pos) {
        return list.get(pos);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_class_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(getItem(position).getTagname());
        // The colour is set on every bind, so a recycled view loses an old highlight.
        holder.name.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.af8463c : R.color.a333333));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at bind, so it follows later moves. For
                // a row being removed it is RecyclerView.NO_POSITION (-1), which clears the
                // highlight.
                int pos = holder.getAdapterPosition();
                setSelectedPosition(pos);
                positionClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_type_tv);
        }
    }
}
