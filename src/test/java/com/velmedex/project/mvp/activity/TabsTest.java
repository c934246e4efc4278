/*
 * Checks the home, category and my tabs of MainActivity, which setUp builds fresh for each test
 * after AppTestBase has started the server. findText searches a view tree depth-first for the
 * first TextView whose text equals the given string and returns null if none does, so it can be
 * polled inside waitFor. Each test taps views and reads the started Intent through started.
 */
package com.velmedex.project.mvp.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.bean.CategoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The four tabs of MainActivity (P5, P6, P10) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsCategoriesAndNewestRecipes() throws Exception {
        LinearLayout categories = main.findViewById(R.id.home_category_ly);
        RecyclerView list = main.findViewById(R.id.home_list);
        // Waits for three category entries and at least one laid-out recipe row; the adapter then
        // holds 10 recipes.
        waitFor(() -> categories.getChildCount() == 3 && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("皮蛋瘦肉粥", ((TextView) list.getChildAt(0).findViewById(R.id.item_home_title)).getText().toString());
        click(list.getChildAt(0));
        assertEquals("25", started(main, FoodDetailActivity.class).getStringExtra("foodID"));
        // The second category entry opens category detail with categorylist_tags_id 2.
        click(categories.getChildAt(1));
        assertEquals("2", started(main, ClassDetailActivity.class).getStringExtra("categorylist_tags_id"));
    }

    @Test
    public void classTabTagOpensCategoryDetailOnThatTag() throws Exception {
        click(main.findViewById(R.id.class_btn_bar_ll));
        ViewGroup content = main.findViewById(R.id.class_content);
        waitFor(() -> findText(content, "牛肉") != null);
        // Tapping the second tag sends its position 1 and the parent category bean.
        click(findText(content, "牛肉"));
        Intent intent = started(main, ClassDetailActivity.class);
        assertEquals(1, intent.getIntExtra("cate_pos", -1));
        assertEquals("肉类", ((CategoryBean.NextListBeanX) intent.getSerializableExtra("cate_bean")).getCatename());

        // Building the detail from that same intent highlights tag 1 with af8463c and leaves tag 0
        // in a333333.
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        RecyclerView tags = detail.findViewById(R.id.class_detail_list);
        waitFor(() -> tags.getChildCount() > 1);
        TextView selected = (TextView) tags.getChildAt(1);
        assertEquals("牛肉", selected.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.af8463c), selected.getCurrentTextColor());
        assertEquals(detail.getResources().getColor(R.color.a333333), ((TextView) tags.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void myTabOpensHistoryAndReading() throws Exception {
        // The my tab's history and reading entries each start their own screen.
        click(main.findViewById(R.id.my_btn_bar_ll));
        click(main.findViewById(R.id.my_liulan_tv));
        started(main, LiulanActivity.class);
        click(main.findViewById(R.id.my_read_tv));
        started(main, ReadWapActivity.class);
    }
}
