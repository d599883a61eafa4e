/*
 * Holds a row view whose one bound child is the nested RecyclerView with id recycler_view, looked
 * up once when the holder is built.
 */
package roam.drawer.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.roamexplore.apptree.R;

public class RecyclerHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerView;

    public RecyclerHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
    }

}
