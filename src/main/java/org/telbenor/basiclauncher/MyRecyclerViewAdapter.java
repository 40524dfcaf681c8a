/*
 * Feeds app rows to a RecyclerView from three parallel lists of icons, names and pinned flags that
 * share one app index. In portrait each row shows one app. In landscape each row packs two
 * consecutive apps, so getItemCount halves the count, rounding up, and onBindViewHolder maps row r
 * to apps 2r and 2r+1. Taps and long taps are turned back into the app index and passed to the
 * AdapterCallback. The landscape flag is static and is read by the holder constructor, so the
 * adapter constructor sets it before any holder is built.
 */
package org.telbenor.basiclauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.RecyclerViewHolder> {
    private Context context;
    /**
     * Index i in each of the three lists describes the same app; only appsIcons sets the item
     * count, so the other two lists must be at least as long.
     */
    private List<Drawable> appsIcons;
    private List<String> appsNames;
    private List<Boolean> isPinned;
    /**
     * Static because the static RecyclerViewHolder reads it without an adapter reference; each new
     * adapter overwrites it for every existing adapter and holder.
     */
    private static boolean isLandscape;
    private AdapterCallback callback;

    /**
     * Checked first in onCreateViewHolder before inflating a new row.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, List<Drawable> appsIcons, List<String> appsNames,
                          List<Boolean> isPinned, boolean isLandscape, AdapterCallback callback) {
        this.context = context;
        this.appsIcons = appsIcons;
        this.appsNames = appsNames;
        this.isPinned = isPinned;
        this.isLandscape = isLandscape;
        this.callback = callback;
    }

    // Receives click and long-click events for items
    public interface AdapterCallback {
        /**
         * Receives the app index in the lists, not the row index: in landscape, the second column
         * of row 3 reports 7.
         */
        void onItemClicked(Integer position);

        void onItemLongClicked(Integer position);
    }


    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A holder of this view type waiting in the pool is returned as is; otherwise a row is
        // inflated unattached, because RecyclerView attaches it itself.
        RecyclerView.ViewHolder myHolder = recycledViewPool.getRecycledView(viewType);

        if (myHolder != null) {
            return (RecyclerViewHolder) myHolder;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View recyclerSquare = inflater.inflate(R.layout.recyclerview_row, parent, false);
            return new RecyclerViewHolder(recyclerSquare);
        }
    }

    /**
     * Replacing the pool affects only later onCreateViewHolder calls, not holders already created.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool customPool) {
        this.recycledViewPool = customPool;
    }

    // binds the data to the view (i.e. the single row) on the fly when it scrolls on to the screen
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        if (isLandscape) {
            // Row r starts at app 2r: with 5 apps, rows 0, 1 and 2 show apps 0-1, 2-3 and 4.
            final int pos = position * 2;
            // A row past the data returns without binding, so the holder keeps whatever it showed
            // before.
            if (pos >= appsIcons.size()) {
                return;
            }
            holder.appIcon.setImageDrawable(appsIcons.get(pos));
            holder.appName.setText(appsNames.get(pos));

            if (isPinned.get(pos))
                holder.appName.setTextColor(MainActivity.PINNED_COLOR);
            else
                holder.appName.setTextColor(MainActivity.UNPINNED_COLOR);

            // Listeners are set again on every bind because a reused holder must report its new
            // index, captured here in the final pos.
            holder.appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback)
                        callback.onItemClicked(pos);
                }
            });
            holder.appIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != callback)
                        callback.onItemLongClicked(pos);
                    // Returning true consumes the long press, so no click is also delivered.
                    return true;
                }
            });
            holder.appName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback)
                        callback.onItemClicked(pos);
                }
            });

            holder.appName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != callback)
                        callback.onItemLongClicked(pos);
                    return true;
                }
            });

            // With an odd count the last row holds one app: for 5 apps, row 2 has pos 4, and 5 >=
            // 5 hides the second column.
            if (pos + 1 >= appsIcons.size()) {
                holder.appIcon2.setVisibility(View.GONE);
                holder.appName2.setVisibility(View.GONE);
                return;
            }

            int nextPos = pos + 1;
            // a recycled holder may have had the second column hidden
            holder.appIcon2.setVisibility(View.VISIBLE);
            holder.appName2.setVisibility(View.VISIBLE);
            holder.appIcon2.setImageDrawable(appsIcons.get(nextPos));
            holder.appName2.setText(appsNames.get(nextPos));

            if (isPinned.get(nextPos))
                holder.appName2.setTextColor(MainActivity.PINNED_COLOR);
            else
                holder.appName2.setTextColor(MainActivity.UNPINNED_COLOR);

            // The second column reports the next app index, pos + 1.
            holder.appIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback)
                        callback.onItemClicked(pos + 1);
                }
            });

            holder.appIcon2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != callback)
                        callback.onItemLongClicked(pos + 1);
                    return true;
                }
            });

            holder.appName2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback)
                        callback.onItemClicked(pos + 1);
                }
            });

            holder.appName2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != callback)
                        callback.onItemLongClicked(pos + 1);
                    return true;
                }
            });

        } else {
            // Portrait uses the row index directly as the app index.
            if (position >= appsIcons.size())
                return;
            holder.appIcon.setImageDrawable(appsIcons.get(position));
            holder.appName.setText(appsNames.get(position));

            if (isPinned.get(position))
                holder.appName.setTextColor(MainActivity.PINNED_COLOR);
            else
                holder.appName.setTextColor(MainActivity.UNPINNED_COLOR);

            // In portrait the whole row container takes the touches, while landscape puts
            // listeners on each icon and name so the two apps can be told apart.
            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback)
                        callback.onItemClicked(position);
                }
            });

            holder.rowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != callback)
                        callback.onItemLongClicked(position);
                    return true;
                }
            });
        }
    }


    // total number of rows
    @Override
    public int getItemCount() {
        // Rounds size / 2 up: 5 apps give 3 rows, 4 give 2, and 0 gives 0.
        if (isLandscape) {
            if (appsIcons.size() % 2 == 1)
                return appsIcons.size() / 2 + 1;
            else
                return appsIcons.size() / 2;
        } else {
            return appsIcons.size();
        }
    }


    // stores and recycles views as they are scrolled off screen
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The second icon and name are used only in landscape; rowContainer takes the touches only
         * in portrait.
         */
        ImageView appIcon;
        ImageView appIcon2;
        TextView appName;
        TextView appName2;
        ConstraintLayout rowContainer;

        /**
         * Looks up all five views once, so binding avoids repeated findViewById calls.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            rowContainer = itemView.findViewById(R.id.row_container);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);

            appIcon2 = itemView.findViewById(R.id.app_icon2);
            appName2 = itemView.findViewById(R.id.app_name2);

            // Portrait holders hide the second column when they are created; in landscape, binding
            // shows it or hides it again for each row.
            if (!isLandscape) {
                appIcon2.setVisibility(View.GONE);
                appName2.setVisibility(View.GONE);
            }
        }
    }

}
