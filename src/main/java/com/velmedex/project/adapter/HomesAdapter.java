/*
 * Fills one list with two row kinds, recipe rows and native ad rows, chosen by each item's class.
 * The view type picks the layout. Binding fills the title, description and picture from the
 * matching bean, and a click passes an id to the listener. Items of any other class fail the cast
 * in onBindViewHolder.
 */
package com.velmedex.project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmedex.project.R;
import com.velmedex.project.bean.Ad4Bean;
import com.velmedex.project.bean.RecipeListBean;

import java.util.List;

/**
 * 菜谱列表：菜谱行(RecipeListBean)和原生广告行(Ad4Bean)
 */
public class HomesAdapter extends RecyclerView.Adapter<HomesAdapter.Holder> {
    private static final int TYPE_RECIPE = 0;
    private static final int TYPE_AD = 1;

    private Context context;
    /**
     * Holds both bean types, so it is typed as Object.
     */
    private List<Object> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public HomesAdapter(Context context, List<Object> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an Ad4Bean is treated as a recipe.
        return list.get(position) instanceof Ad4Bean ? TYPE_AD : TYPE_RECIPE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_home_ad : R.layout.item_home_recipe;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = list.get(position);
        final String id;
        String picture = null;
        if (item instanceof Ad4Bean) {
            Ad4Bean ad = (Ad4Bean) item;
            // All ad rows report the same id "ad", so the listener can't tell ads apart by id.
            id = "ad";
            holder.title.setText(ad.getTitle());
            holder.description.setText(ad.getDescription());
            // Only the ad's first image is shown; a null or empty list leaves picture null.
            if (ad.getImage_url() != null && !ad.getImage_url().isEmpty()) {
                picture = ad.getImage_url().get(0);
            }
        } else {
            RecipeListBean recipe = (RecipeListBean) item;
            id = recipe.getId();
            holder.title.setText(recipe.getTitle());
            holder.description.setText(recipe.getDescription());
            picture = recipe.getLitpic();
        }
        // With no picture, Glide is not called, so the view keeps whatever image it already shows.
        if (picture != null) {
            Glide.with(context).load(picture).into(holder.picture);
        }
        // The id is final, so the click listener captures the value bound for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;
        TextView description;

        Holder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.item_home_pic);
            title = (TextView) view.findViewById(R.id.item_home_title);
            description = (TextView) view.findViewById(R.id.item_home_desc);
        }
    }
}
