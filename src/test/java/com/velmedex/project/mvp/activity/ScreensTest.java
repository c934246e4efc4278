/*
 * Exercises the recipe detail, browsing history and terms screens. openDetail starts
 * FoodDetailActivity for a food id, waits for the title to load and checks it. Each opening also
 * records the recipe in the history that LiulanActivity later lists. titleAt reads RecipeListBean
 * titles from the history adapter.
 */
package com.velmedex.project.mvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.bean.RecipeListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recipe detail (P8), browse history (P9) and the terms (P13) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    private FoodDetailActivity openDetail(String id, String title) throws InterruptedException {
        FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class, new Intent().putExtra("foodID", id)).setup().get();
        TextView titleTv = detail.findViewById(R.id.food_detail_title);
        // The title is filled only after the server replies, so the wait polls for any text before
        // comparing it.
        waitFor(() -> titleTv.getText().length() > 0);
        assertEquals(title, titleTv.getText().toString());
        return detail;
    }

    private static String titleAt(ListView list, int position) {
        return ((RecipeListBean) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void detailShowsRecipeAndGoesBack() throws Exception {
        FoodDetailActivity detail = openDetail("1", "红烧肉");
        assertTrue(((TextView) detail.findViewById(R.id.food_detail_content)).getText().toString().contains("红烧肉"));
        click(detail.findViewById(R.id.top_back_iv));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyNewestFirstClearsAndShowsEmptyState() throws Exception {
        // Opening recipe 1 again after recipe 2 moves it to the top instead of adding a row,
        // giving two rows newest first.
        openDetail("1", "红烧肉");
        openDetail("2", "糖醋里脊");
        openDetail("1", "红烧肉");
        LiulanActivity history = Robolectric.buildActivity(LiulanActivity.class).setup().get();
        ListView list = history.liulanListView;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("红烧肉", titleAt(list, 0));
        assertEquals("糖醋里脊", titleAt(list, 1));
        assertEquals(View.GONE, history.liulanLy.getVisibility());
        // Row 1 holds recipe 2, so tapping it starts the detail with foodID 2.
        shadowOf(list).performItemClick(1);
        assertEquals("2", started(history, FoodDetailActivity.class).getStringExtra("foodID"));

        // The clear button empties the list and swaps in the empty view; a new history screen also
        // lists nothing, so the clearing is stored.
        click(history.topRightTv);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.liulanLy.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        click(history.topBackIv);
        assertTrue(history.isFinishing());
        assertEquals(0, Robolectric.buildActivity(LiulanActivity.class).setup().get().liulanListView.getAdapter().getCount());
    }

    @Test
    public void termsShowTheirTextAndGoBack() throws Exception {
        InfoProtectActivity terms = Robolectric.buildActivity(InfoProtectActivity.class).setup().get();
        // The terms text must contain the given phrase, and the back icon finishes the screen.
        assertTrue(((TextView) terms.findViewById(R.id.info_protect_text)).getText().toString().contains("个人信息"));
        click(terms.findViewById(R.id.top_back_iv));
        assertTrue(terms.isFinishing());
    }
}
