/*
 * Drives HomePage's drawer, tabs and banner against the server data. Each drawer category opens
 * its second subcategory. Tabs are switched by a tap, by a fake swipe and by a change of category.
 * Three back-to-back news requests must all land in NewsTable. Category rows must fold and unfold,
 * and the banner must advance on its own and open only a banner that has a url.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.News;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

public class HomeTest extends AppTestCase {

    private static final int[] CATEGORY_ROWS = {R.id.ZuiXinJiaoDian, R.id.XunLianXiaoYuan, R.id.BiaoZhunYiTi, R.id.ChanYeZhuTi, R.id.AboutBSI};
    /**
     * Sub-lists under the drawer category rows, indexed like the rows of expected below.
     */
    private static final int[] SUB_LISTS = {R.id.subZuiXinJiaoDian, R.id.subXunLianXiaoYuan, R.id.subBiaoZhunYiTi, R.id.subChanYeZhuTi, R.id.subAboutBSI};

    @Test
    public void tappingASubcategoryOfEachCategoryShowsItsTabsAndNews() throws Exception {
        final HomePage home = startHome();
        // Each row holds the navigation title, the tab titles joined by |, and the news titles of
        // the second tab.
        String[][] expected = {
                {"最新焦點", "新聞快訊|活動花絮", "稽核員的一天|年度活動回顧"},
                {"訓練校園", "公開課程|企業內訓", "企業內訓方案"},
                {"標準議題", "ISO 9001|ISO 45001", "職安衛標準轉版指引"},
                {"產業主題", "醫療器材|食品安全", "食品安全 FSSC 22000"},
                {"關於BSI", "公司簡介|服務據點", "台北與高雄服務據點"}};
        for (int i = 0; i < 5; i++) {
            ((ViewGroup) home.findViewById(SUB_LISTS[i])).getChildAt(1).performClick();
            final List<String> news = Arrays.asList(expected[i][2].split("\\|"));
            Host.runUntil(expected[i][0] + " news", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shownTitles(home).equals(news);
                }
            });
            assertEquals(expected[i][0], text(home, R.id.navTitle));
            // SlidingTabLayout titles one tab per pager page, so these are the adapter's page
            // titles in order.
            assertEquals(Arrays.asList(expected[i][1].split("\\|")), Host.texts(home.findViewById(R.id.slideTab)));
            assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
            // Each subcategory is expected to show a banner of two pages.
            assertEquals(2, ((ViewPager) home.findViewById(R.id.banner)).getAdapter().getCount());
        }
    }

    @Test
    public void tappingOrSwipingToAnotherTabLoadsItsNewsAndAnItemInTwoSubcategoriesIsInBoth() throws Exception {
        final HomePage home = startHome();
        // Child 0 of the SlidingTabLayout is its tab strip, whose children are the tabs; tapping
        // tab 1 sets the pager to page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slideTab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        Host.runUntil("活動花絮", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTitles(home).equals(Arrays.asList("稽核員的一天", "年度活動回顧"));
            }
        });

        ((ViewGroup) home.findViewById(R.id.subXunLianXiaoYuan)).getChildAt(1).performClick();
        Host.runUntil("企業內訓", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTitles(home).equals(Arrays.asList("企業內訓方案"));
            }
        });

        ViewPager viewPager = (ViewPager) home.findViewById(R.id.viewPager);
        viewPager.beginFakeDrag();
        // A rightward drag past half the width pulls in the previous page, and the test expects
        // the pager to settle on page 0.
        viewPager.fakeDragBy(viewPager.getWidth() * 0.6f);
        viewPager.endFakeDrag();
        Host.runUntil("公開課程", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first of these titles is also item 1 of the list shown at start, so one news
                // item appears under two subcategories.
                return shownTitles(home).equals(Arrays.asList("ISO 45001 職安衛管理研討會", "ISO 9001 主導稽核員課程開課"));
            }
        });
        assertEquals(0, viewPager.getCurrentItem());
    }

    @Test
    public void newsRequestsMadeInARowEachLoadTheirSubcategory() throws Exception {
        HomePage home = startHome();
        // The three requests go out with no wait between them. The check passes only once every
        // subcategory has a non-empty list stored; a null or empty list keeps it waiting.
        final int[] subCategories = {31, 41, 51};
        for (int subCategory : subCategories) {
            home.callGetNewsApi(subCategory);
        }
        Host.runUntil("the news of each subcategory", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int subCategory : subCategories) {
                    List<News> news = NewsTable.getInstance().getNewsesBySubCat(subCategory);
                    if (news == null || news.isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void drawerCategoryRowsFoldAndUnfoldTheirSubcategories() throws Exception {
        HomePage home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.subZuiXinJiaoDian).getVisibility());
        for (int i = 1; i < 5; i++) {
            assertEquals(View.GONE, home.findViewById(SUB_LISTS[i]).getVisibility());
        }
        // Tapping the open category folds its sub-list, and tapping another category unfolds its
        // own.
        home.findViewById(R.id.ZuiXinJiaoDian).performClick();
        home.findViewById(R.id.AboutBSI).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.subZuiXinJiaoDian).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.subAboutBSI).getVisibility());
    }

    @Test
    public void bannerAdvancesByItselfAndABannerWithAUrlOpensIt() throws Exception {
        HomePage home = startHome();
        final ViewPager banner = (ViewPager) home.findViewById(R.id.banner);
        // The page shown at start, so any change shows that the banner moved with no input.
        final int first = banner.getCurrentItem();
        Host.runUntil("the banner to advance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getCurrentItem() != first;
            }
        });

        // sorted by seqNum: the first banner has no url, the second has one
        banner.findViewWithTag(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        banner.findViewWithTag(1).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.bsigroup.com/zh-TW/events/", view.getDataString());
    }

    /**
     * Reads a TextView's text by id, looked up in the activity or, in the overload below, under a
     * given view.
     */
    static String text(HomePage home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
