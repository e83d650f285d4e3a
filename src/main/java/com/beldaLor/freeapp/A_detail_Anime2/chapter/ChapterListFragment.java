/*
 * Shows an anime's episode list in pages of 50, opens a chosen episode in WatchAnime2Activity, and
 * remembers the last opened episode for each title. The host sets comicData first. Then beforeInit
 * reads the saved episode and creates the loader, initView binds the views, and initData wires the
 * clicks and starts loading. onEpisodesLoaded fills comicData.episodes, builds the adapter with
 * page 1 and sets pageCount, which the page buttons and page helpers then work from. Every episode
 * open, from the list, the next and previous buttons or the continue button, goes through
 * openChapter, which saves it and refreshes the navigation buttons.
 */
package com.beldaLor.freeapp.A_detail_Anime2.chapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldaLor.freeapp.A_detail_Anime2.adapter.ChapterAdapter;
import com.beldaLor.freeapp.A_detail_Anime2.listener.EpisodeListListener;
import com.beldaLor.freeapp.A_detail_Anime2.loader.ChapterListLoader;
import com.beldaLor.freeapp.A_detail_Anime2.loader.ChapterLoader;
import com.beldaLor.freeapp.L_watch_video_screen.WatchAnime2Activity;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseFragment;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.beldaLor.freeapp.model.Episode;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends BaseFragment implements View.OnClickListener, EpisodeListListener {
    /**
     * Must be assigned before beforeInit runs, because readContinueChapter reads its url there.
     * onEpisodesLoaded replaces its episodes and reuses its releaseDate to hold the page count as
     * text.
     */
    public AnimeDetails comicData;
    ListView chapterList;
    ChapterAdapter adapter;
    Button pageBtn1;
    Button pageBtn2;
    Button pageBtn3;
    Button pageBtn4;
    Button pageBtn5;
    /**
     * Number of 50-episode pages as decimal text, copied from comicData.releaseDate. It is null
     * until onEpisodesLoaded, so updatePageButtons and selectPage can only run after a load.
     */
    private String pageCount;
    private LinearLayout buttonLayout;
    private LinearLayout quickMenu;
    Button readContinueButton;
    Button prevEpButton;
    Button nextEpButton;



    /**
     * Chooses visibility from where the url sits in comicData.episodes. The first entry hides
     * "next", the last entry hides "previous", and any other url, including an empty or unknown
     * one, shows both. The list must be non-empty, which onEpisodesLoaded ensures before its call.
     */
    private void updateNavButtons(String loadChapterId) {
        if (loadChapterId.equals(comicData.episodes.get(0).url)) {
            // A lone episode is also the last one, so it has no "previous" either.
            prevEpButton.setVisibility(comicData.episodes.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            nextEpButton.setVisibility(View.INVISIBLE);

        } else if (loadChapterId.equals(comicData.episodes.get(comicData.episodes.size() - 1).url)) {
            prevEpButton.setVisibility(View.INVISIBLE);
            nextEpButton.setVisibility(View.VISIBLE);

        } else {
            prevEpButton.setVisibility(View.VISIBLE);
            nextEpButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_chap_fragment;
    }


    /**
     * Url of the episode opened most recently in this fragment. It starts as the saved one and
     * changes on every openChapter, while continueChapterId keeps the value read at startup.
     */
    private String currentChapterId;
    TextView episodeNameView;
    String continueChapterId;

    private ChapterLoader presenter;


    @Override
    public void beforeInit() {
        super.beforeInit();
        // Has to run before the loader and views exist, and needs comicData already set. The
        // result is never null, so initView can call length() on it safely.
        continueChapterId = readContinueChapter();
        currentChapterId = continueChapterId;
        presenter = new ChapterListLoader(getActivity(), this);
    }

    @Override
    public void initView(View view) {
        quickMenu = view.findViewById(R.id.quickMenu);
        // Only a title with a saved episode shows the quick menu at start. Otherwise it first
        // appears in openChapter.
        if (continueChapterId.length() > 0) {
            quickMenu.setVisibility(View.VISIBLE);
        }
        chapterList = view.findViewById(R.id.lvChaps);
        episodeNameView = view.findViewById(R.id.tvEpisodeName);
        pageBtn1 = view.findViewById(R.id.btn1);
        pageBtn2 = view.findViewById(R.id.btn2);
        pageBtn3 = view.findViewById(R.id.btn3);
        pageBtn4 = view.findViewById(R.id.btn4);
        pageBtn5 = view.findViewById(R.id.btn5);
        buttonLayout = view.findViewById(R.id.llTemple);
        readContinueButton = view.findViewById(R.id.btnReadContinue);
        prevEpButton = view.findViewById(R.id.btnPriviousEp);
        nextEpButton = view.findViewById(R.id.btnNextEp);

    }

    @Override
    public void initData() {
        pageBtn1.setOnClickListener(this);
        pageBtn2.setOnClickListener(this);
        pageBtn3.setOnClickListener(this);
        pageBtn4.setOnClickListener(this);
        pageBtn5.setOnClickListener(this);
        readContinueButton.setOnClickListener(this);
        prevEpButton.setOnClickListener(this);
        nextEpButton.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        // Clicks index into adapter.chapters, which holds only the page on screen, so the same
        // position means different episodes on different pages.
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                adapter.setSelectedPosition(position);
                Episode content = adapter.chapters.get(position);
                // position is relative to the current page, so take the name from the shown item
                episodeNameView.setText(content.name);
                openChapter(content);
            }
        });

        // The loader was built with this fragment as its listener, so results come back through
        // onEpisodesLoaded.
        presenter.load(comicData.url);
    }


    public String readContinueChapter() {
        String continueChapter = "";

        // The saved state is one JSON object under "READ_CONTINUE", mapping each title url to the
        // url of its last opened episode.
        String jsonString = AppUtils.getInstance().getConfigValue("READ_CONTINUE", "");
        Log.e("SAVE_CONTINUE_COMIC_B", jsonString);
        TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {
        };
        LinkedHashTreeMap<String, String> map = new Gson().fromJson(jsonString, token.getType());
        // When nothing parses yet, an empty map keeps the lookup below working and makes it return
        // null.
        if (null == map) {
            map = new LinkedHashTreeMap<>();
        }
        continueChapter = map.get(comicData.url);
        // A missing or empty entry gives "", so callers can test length() without a null check.
        if (continueChapter != null && continueChapter.length() > 0) {
            return continueChapter;
        } else {
            return "";
        }
    }


    public void updatePageButtons() {


        // Page counts 2 to 4 hide the first buttons so that exactly that many stay visible. For
        // example, "3" hides btn1 and btn2 and leaves btn3 to btn5. The value "1" cannot occur,
        // because more than 50 episodes always gives at least 2 pages.
        if (Integer.parseInt(pageCount) == 0) {
            pageBtn1.setVisibility(View.GONE);
            pageBtn2.setVisibility(View.GONE);
            pageBtn3.setVisibility(View.GONE);
            pageBtn4.setVisibility(View.GONE);
            pageBtn5.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else if (Integer.parseInt(pageCount) == 2) {
            buttonLayout.setVisibility(View.VISIBLE);

            pageBtn1.setVisibility(View.GONE);
            pageBtn2.setVisibility(View.GONE);
            pageBtn3.setVisibility(View.GONE);


        } else if (Integer.parseInt(pageCount) == 3) {
            buttonLayout.setVisibility(View.VISIBLE);
            pageBtn1.setVisibility(View.GONE);
            pageBtn2.setVisibility(View.GONE);


        } else if (Integer.parseInt(pageCount) == 4) {
            buttonLayout.setVisibility(View.VISIBLE);
            pageBtn1.setVisibility(View.GONE);

        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            // For five or more pages, btn1 and btn2 are hidden only when btn3 already shows the
            // last page number.
            if (pageBtn3.getText().toString().equals(pageCount)) {
                pageBtn1.setVisibility(View.GONE);
                pageBtn2.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public void onEpisodesLoaded(List<Episode> list) {
        // An empty result shows an error dialog and stops here, so the episode list, adapter and
        // pageCount keep their earlier state.
        if (list.size() == 0) {
            AppUtils.getInstance().showMessageDialog(getActivity(), getResources().getString(R.string.error), "This comic error");
            return;
        }

        // number of 50-episode pages; "0" when everything fits on one page
        int listSize = list.size();
        // A worked example: 120 episodes gives 120/50 = 2 with remainder 20, so the count is "3".
        // 100 episodes gives exactly "2", and 50 or fewer gives "0", which hides all the page
        // buttons.
        int pageIndex = list.size() / 50;
        if (listSize <= 50) {
            comicData.releaseDate = "0";
        } else {
            if (listSize % 50 == 0) {
                comicData.releaseDate = pageIndex + "";
            } else
                comicData.releaseDate = pageIndex + 1 + "";
        }
        // Each open of the list shares the details object, so the earlier open's episodes are dropped.
        comicData.episodes.clear();
        comicData.episodes.addAll(list);


        // This uses the snapshot from beforeInit, because the episode list has only just been
        // filled and nothing has been opened yet. An unsaved (empty) id matches neither end, so
        // both buttons show.
        updateNavButtons(continueChapterId);
        episodeNameView.setText((getChapterName(continueChapterId)));

        // The adapter starts on page 1. Later page changes edit its chapters list in place through
        // showPage.
        adapter = new ChapterAdapter(getPage(1, comicData.episodes), getActivity());
        adapter.comic = comicData;
        chapterList.setAdapter(adapter);
        // This must be set before updatePageButtons, which parses it.
        pageCount = comicData.releaseDate;
        Log.e("page size =", pageCount);
        updatePageButtons();


    }

    public List<Episode> getPage(int pageNumber, List<Episode> chapLinkList) {
        List<Episode> chaplinkPage = new ArrayList<>();
        for (int i = 0; i < chapLinkList.size(); i++) {
            // Page n keeps indices from (n-1)*50 up to n*50-1. For example, page 3 is indices 100
            // to 149, and a page past the end gives an empty list.
            if (i >= (pageNumber - 1) * 50 && i < (pageNumber) * 50) {
                chaplinkPage.add(chapLinkList.get(i));
            }
        }
        return chaplinkPage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                selectPage(R.id.btn1, pageBtn1.getText().toString());
                break;
            case R.id.btn2:
                selectPage(R.id.btn2, pageBtn2.getText().toString());
                break;
            case R.id.btn3:
                selectPage(R.id.btn3, pageBtn3.getText().toString());
                break;
            case R.id.btn4:
                selectPage(R.id.btn4, pageBtn4.getText().toString());
                break;
            case R.id.btn5:
                selectPage(R.id.btn5, pageBtn5.getText().toString());
                break;
            // "Next" steps toward index 0 through getPreviousChapterId, which matches
            // updateNavButtons hiding "next" on the first entry.
            case R.id.btnNextEp:
                Episode nextChap = new Episode();
                nextChap.name = "";
                // Only the url is filled in. The getter already writes the episode name into
                // episodeNameView.
                nextChap.url = getPreviousChapterId(currentChapterId);
                openChapter(nextChap);
                break;
            case R.id.btnPriviousEp:
                Episode prevChap = new Episode();
                prevChap.name = "";
                prevChap.url = getNextChapterId(currentChapterId);
                openChapter(prevChap);
                break;
            case R.id.btnReadContinue:
                Episode chap = new Episode();
                chap.name = "";
                // This reads storage again instead of using continueChapterId, so it picks up any
                // episode saved since startup.
                chap.url = readContinueChapter();
                openChapter(chap);
                break;
        }
    }

    public String getPreviousChapterId(String s) {
        String continueChapter = "";
        int size = comicData.episodes.size();
        for (int i = 0; i < size; i++) {
            // The name view is updated as a side effect. With no entry before the match, or no
            // match at all, the result stays "".
            if (s.equals(comicData.episodes.get(i).url)) {
                if (i - 1 >= 0) {
                    episodeNameView.setText(comicData.episodes.get(i - 1).name);
                    continueChapter = comicData.episodes.get(i - 1).url;
                    break;
                }
            }
        }
        return continueChapter;
    }

    public String getNextChapterId(String s) {
        String continueChapter = "";
        int size = comicData.episodes.size();
        for (int i = 0; i < size; i++) {
            if (s.equals(comicData.episodes.get(i).url)) {
                // This mirrors getPreviousChapterId, stepping one index up. The last entry or an
                // unknown url gives "".
                if (i + 1 < size) {
                    episodeNameView.setText(comicData.episodes.get(i + 1).name);
                    continueChapter = comicData.episodes.get(i + 1).url;
                    break;
                }
            }
        }
        return continueChapter;
    }

    private void openChapter(Episode chapContent) {
        quickMenu.setVisibility(View.VISIBLE);
        // The id is set before saving and refreshing the buttons, so both use the new episode and
        // the next "previous"/"next" click starts from it.
        currentChapterId = chapContent.url;
        saveReadContinue(comicData.url, currentChapterId);

        updateNavButtons(currentChapterId);

        Intent intent1 = new Intent(getActivity(), WatchAnime2Activity.class);
        Bundle mbundle = new Bundle();
        // The whole Episode goes to the player as a Serializable extra under "ChapContent". For
        // button opens it carries an empty name.
        mbundle.putSerializable("ChapContent", chapContent);
        intent1.putExtras(mbundle);
        getActivity().startActivity(intent1);
    }

    public void selectPage(int id, String s) {
        // The selection is reset first because a position kept from the old page would mark a
        // different episode on the new one.
        adapter.setSelectedPosition(-1);
        int page = Integer.parseInt(pageCount);
        // The end label makes the buttons show the last pages from btn1 down. With 10 pages that
        // is btn1 "10", btn2 "9", btn3 "8", btn4 "7", and btn5 the start label, and the last page
        // is shown.
        if (s.equals(getActivity().getResources().getString(R.string.page_end))) {
            pageBtn1.setText(pageCount);
            pageBtn2.setText(page - 1 + "");
            pageBtn3.setText(page - 2 + "");
            pageBtn4.setText(page - 3 + "");
            pageBtn5.setText(getActivity().getResources().getString(R.string.page_start));
            showPage(Integer.parseInt(pageCount), comicData.episodes);
            highlightPageButton(id);
        } else if (s.equals(getActivity().getResources().getString(R.string.page_start))) {
            pageBtn1.setText(getActivity().getResources().getString(R.string.page_end));
            pageBtn2.setText("4");
            pageBtn3.setText("3");
            pageBtn4.setText("2");
            pageBtn5.setText("1");
            showPage(1, comicData.episodes);
            highlightPageButton(id);
        } else {
            // A number strictly between 3 and pageCount-2 re-centres the buttons on btn3. With 10
            // pages, clicking "5" gives btn4 "4", btn3 "5", btn2 "6", with the start and end
            // labels on btn5 and btn1. btn3 is highlighted whichever button was pressed.
            if (Integer.parseInt(s) < page - 2 && Integer.parseInt(s) > 3) {
                int selectedPage = Integer.parseInt(s);
                pageBtn5.setText(getActivity().getResources().getString(R.string.page_start));
                pageBtn4.setText(selectedPage - 1 + "");
                pageBtn3.setText(s);
                pageBtn2.setText(selectedPage + 1 + "");
                pageBtn1.setText(getActivity().getResources().getString(R.string.page_end));
                showPage(selectedPage, comicData.episodes);
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            } else {
                showPage(Integer.parseInt(s), comicData.episodes);
                highlightPageButton(id);
            }
        }
        // Moves the list back to its top item after the page contents change.
        chapterList.setSelectionAfterHeaderView();
    }

    /**
     * Marks exactly one of the five page buttons with bg_button and the other four with
     * bg_unselect_button.
     */
    public void highlightPageButton(int id) {
        switch (id) {
            case R.id.btn1:
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn2:
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn3:
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn4:
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn5:
                pageBtn5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageBtn1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageBtn4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
        }
    }

    public void showPage(int index, List<Episode> listData) {
        List<Episode> chaplinkPage = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            if (i >= (index - 1) * 50 && i < (index) * 50) {
                chaplinkPage.add(listData.get(i));
            }
        }
        // The contents are replaced in place, so the list the adapter already holds is updated
        // instead of a new list being passed in.
        adapter.chapters.clear();
        adapter.chapters.addAll(chaplinkPage);
        adapter.notifyDataSetChanged();
        // An empty full list also shows an error dialog after the adapter has been cleared.
        if (listData.size() == 0) {
            AppUtils.getInstance().showMessageDialog(getContext(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

    public void saveReadContinue(String comic, String chapter) {
        // Progress is written only while the "KEY_CHECK_FIREBASE" flag is false. Otherwise
        // openChapter saves nothing, and readContinueChapter keeps returning the older value.
        if (!AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            String jsonString = AppUtils.getInstance().getConfigValue("READ_CONTINUE", "");
            Log.e("SAVE_CONTINUE_COMIC_B", jsonString);
            TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {
            };
            LinkedHashTreeMap<String, String> map = new Gson().fromJson(jsonString, token.getType());
            if (null == map) {
                map = new LinkedHashTreeMap<>();
            }
            // Each title url keeps a single entry, so this overwrites the previous episode and
            // leaves other titles untouched.
            map.put(comic, chapter);
            jsonString = new Gson().toJson(map, token.getType());
            Log.e("SAVE_CONTINUE_COMIC_A", jsonString);
            AppUtils.getInstance().setConfigValue("READ_CONTINUE", jsonString);
        }

    }

    /**
     * Returns the name of the first episode whose url matches, or "" when none does, such as an
     * empty id when nothing was saved.
     */
    public String getChapterName(String pref_chapter) {
        String continueChapter = "";
        int size = comicData.episodes.size();
        for (int i = 0; i < size; i++) {
            if (pref_chapter.equals(comicData.episodes.get(i).url)) {
                continueChapter = comicData.episodes.get(i).name;
                break;
            }
        }
        return continueChapter;
    }
}
