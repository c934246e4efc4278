/*
 * Drives the category detail screen under Robolectric against the local HTTP server from
 * AppTestBase. It checks sorting, pull-to-refresh, paging with an inline ad, opening a recipe, and
 * startup either by category id or with an empty result. Each test builds the activity from an
 * Intent through open and polls real network work with waitFor. It reads laid-out rows through
 * first and adRow and ad traffic through AdStub.HITS. The second test adds its own handler for
 * /quad/ads so it can hold ad requests and answer them later.
 */
package com.velmedex.project.mvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmedex.project.R;
import com.velmedex.project.bean.CategoryBean;
import com.velmedex.stub.AdStub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.ad4.quad.biyi.QUAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest extends AppTestBase {

    /**
     * Sets the component on the caller's Intent, so callers only add extras; setup() takes the
     * activity through create, start and resume before get() returns it.
     */
    private static ClassDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(ClassDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ClassDetailActivity.class)).setup().get();
    }

    /**
     * Builds the extras a category tag tap sends: the JSON becomes a CategoryBean.NextListBeanX
     * under cate_bean, and pos goes under cate_pos as the tag to select.
     */
    private static Intent category(String json, int pos) {
        return new Intent().putExtra("cate_bean", new Gson().fromJson(json, CategoryBean.NextListBeanX.class)).putExtra("cate_pos", pos);
    }

    /** Title of the list's first row on screen. */
    private static String first(ClassDetailActivity detail) {
        // Reads child 0 of the RecyclerView, which is the topmost laid-out row and not adapter
        // position 0; it returns null while nothing is laid out, so waitFor conditions can poll
        // before the first page arrives.
        View row = detail.classDetailRefresh.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.item_home_title)).getText().toString();
    }

    /**
     * Scans only rows currently attached to the RecyclerView, so the ad row must be scrolled into
     * view first; a row counts as the ad when it contains layout_ad4.
     */
    private static View adRow(ClassDetailActivity detail) {
        for (int i = 0; i < detail.classDetailRefresh.getChildCount(); i++) {
            if (detail.classDetailRefresh.getChildAt(i).findViewById(R.id.layout_ad4) != null) {
                return detail.classDetailRefresh.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Iterates inside a block synchronized on AdStub.HITS and returns on the first entry that
     * begins with prefix, so "show?ad=n1" matches a recorded hit with more text after it.
     */
    private static boolean hit(String prefix) {
        synchronized (AdStub.HITS) {
            for (String hit : AdStub.HITS) {
                if (hit.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void p7SortRefreshLoadMoreAdAndRecipe() throws Exception {
        // Clears hits from earlier tests so the show and click checks below only see ad traffic
        // from this test.
        AdStub.HITS.clear();
        ClassDetailActivity detail = open(category("{'id':'11','catename':'肉类','nextlist':[{'tags_id':'101','tagname':'猪肉'},{'tags_id':'102','tagname':'牛肉'}]}", 0));
        assertEquals("肉类分类", detail.topTitleTv.getText().toString());
        // The first sort type loads 11 items topped by the expected title; each sort click below
        // reloads the list and changes the first row.
        waitFor(() -> detail.adapter.getItemCount() == 11 && "排骨汤".equals(first(detail)));
        click(detail.classDetailType2);
        waitFor(() -> detail.adapter.getItemCount() == 11 && "东坡肉".equals(first(detail)));
        click(detail.classDetailType3);
        waitFor(() -> detail.adapter.getItemCount() == 11 && "蒜泥白肉".equals(first(detail)));
        // After the third sort is chosen, only its label has the af8463c highlight and the first
        // label is back to a333333.
        assertEquals(detail.getResources().getColor(R.color.af8463c), detail.classDetailType3.getCurrentTextColor());
        assertEquals(detail.getResources().getColor(R.color.a333333), detail.classDetailType1.getCurrentTextColor());

        // onRefresh sets the refreshing flag at once; the wait then needs the flag cleared and the
        // reloaded list back at 11 items.
        detail.onRefresh();
        assertTrue(detail.classDetailRefreshLy.isRefreshing());
        waitFor(() -> !detail.classDetailRefreshLy.isRefreshing() && detail.adapter.getItemCount() == 11);

        // Scrolling to the last position pulls the next page; the wait needs both the n1 show hit
        // and the count reaching 14 before the ad row is tapped.
        detail.classDetailRefresh.smoothScrollToPosition(11);
        waitFor(() -> hit("show?ad=n1") && detail.adapter.getItemCount() == 14);
        click(adRow(detail));
        waitFor(() -> hit("click?ad=n1"));

        // scrollToPosition only requests a layout, so the looper is idled to let it run and make
        // child 0 the first recipe row again.
        detail.classDetailRefresh.scrollToPosition(0);
        idleFor(100);
        click(detail.classDetailRefresh.getChildAt(0));
        Intent food = started(detail, FoodDetailActivity.class);
        assertEquals("9", food.getStringExtra("foodID"));
    }

    /** Answers the held ad requests: no ad. */
    private static void answerNoAd(List<HttpExchange> held) throws IOException {
        // Each held exchange gets a declared length of 12, the exact byte count of the JSON
        // written, and is then closed to release the app's pending request; clearing the list lets
        // later size checks count only new requests.
        for (HttpExchange ex : held) {
            ex.sendResponseHeaders(200, 12);
            ex.getResponseBody().write("{\"code\":204}".getBytes());
            ex.close();
        }
        held.clear();
    }

    @Test
    public void p7PagesWaitingForTheirAdShowOnceAndNothingStale() throws Exception {
        List<HttpExchange> held = Collections.synchronizedList(new ArrayList<HttpExchange>());
        // Registers a handler that only stores each exchange, so every ad request stays unanswered
        // until answerNoAd runs.
        server.createContext("/quad/ads", held::add);
        ClassDetailActivity detail = open(category("{'id':'11','catename':'肉类','nextlist':[{'tags_id':'101','tagname':'猪肉'}]}", 0));
        waitFor(() -> held.size() == 1);
        answerNoAd(held);
        // Once the ad answer is no ad, the first page shows its 10 items.
        waitFor(() -> detail.adapter.getItemCount() == 10 && "排骨汤".equals(first(detail)));
        // two refreshes and a next page answered while their ads are still being asked for
        detail.onRefresh();
        waitFor(() -> held.size() == 1);
        // While the refresh still waits for its ad, row 0 has no item_home_title view, so the
        // refreshed recipes are not shown ahead of their ad.
        assertNull(detail.classDetailRefresh.getChildAt(0).findViewById(R.id.item_home_title));
        detail.onRefresh();
        waitFor(() -> held.size() == 2);
        detail.onLoadMore();
        waitFor(() -> held.size() == 3);
        answerNoAd(held);
        // After all three held requests are answered, the count reaches 12 and is still 12 after
        // 500 ms more, so answers for superseded refreshes add no rows.
        waitFor(() -> detail.adapter.getItemCount() == 12);
        idleFor(500);
        assertEquals(12, detail.adapter.getItemCount());

        // With QUAD.initialized set to 0, a screen opened by category id loads its 2 items even
        // though the held-request handler would never answer an ad request.
        QUAD.initialized = 0;
        ClassDetailActivity noAdSdk = open(new Intent().putExtra("categorylist_tags_id", "2"));
        waitFor(() -> noAdSdk.adapter.getItemCount() == 2 && "奶香吐司".equals(first(noAdSdk)));
    }

    @Test
    public void p7StartByCategoryIdAndEmptyView() throws Exception {
        // Started with only categorylist_tags_id, the screen loads 3 items and derives its own
        // category title.
        ClassDetailActivity detail = open(new Intent().putExtra("categorylist_tags_id", "2"));
        waitFor(() -> detail.adapter.getItemCount() == 3 && "奶香吐司".equals(first(detail)));
        assertEquals("面包分类", detail.topTitleTv.getText().toString());

        // A tag that yields no recipes shows classDetailNull, hides the list and leaves the
        // refresh indicator off.
        ClassDetailActivity empty = open(category("{'id':'22','catename':'甜品','nextlist':[{'tags_id':'221','tagname':'布丁'}]}", 0));
        waitFor(() -> empty.classDetailNull.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.classDetailRefresh.getVisibility());
        assertFalse(empty.classDetailRefreshLy.isRefreshing());
    }
}
