/*
 * Runs a search screen. A query starts from the keyboard's search action or the search button and
 * goes through getSearchResultReq. That method shows progress, locks the inputs, logs an analytics
 * event and posts a request queued under one tag. On success the response is parsed into a Series
 * list. The list is shown through a lazily built adapter with a count line, or an empty state is
 * shown instead. Errors go to CustomVolleyErrorListener, whose retry reruns the same query. onStop
 * cancels anything still queued under the tag, and tapping a result opens that series if it has
 * episodes.
 */
package com.veltarel.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.adapters.SearchAdapter;
import com.veltarel.api.models.Series;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements SearchAdapter.SearchInterface,
        View.OnClickListener {

    private EditText searchInput;
    private ImageView searchBtn;
    private ListView searchList;
    private TextView searchResultCount;
    private View searchInfo;
    private SearchAdapter searchAdapter;

    /**
     * One tag string is used to queue the request, to cancel it in onStop and for the error
     * listener, so all three must keep using this same value.
     */
    private String tag_json_get_search_result_obj = "tag_json_get_search_result_obj";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchInput = findEditText(R.id.search_edit_text);
        searchBtn = findImageView(R.id.search_btn);

        searchList = findListView(R.id.search_list_view);

        searchResultCount = findTextView(R.id.search_result_count);
        searchInfo = findViewById(R.id.search_info_container);

        // Each listener is attached only when its view was found, so the rest of the screen works
        // even if one is absent.
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME search action with non-empty text starts a search, and
                    // returning true consumes that action. Any other action returns false so the
                    // default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                        getSearchResultReq(searchInput.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
        }

        if (searchBtn != null) {
            searchBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending searches are cancelled when the screen stops, so their callbacks don't run
        // against a hidden activity. A cancelled search gets no callback at all, so its progress
        // and locked inputs are undone here, ready for a search on coming back.
        App.getInstance().cancelPendingRequests(tag_json_get_search_result_obj);
        hideProgress();
        setSearchActionsEnabled(true);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    public boolean needToAddToolbar() { return false; }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The search button reads the current text, and
        // getSearchResultReq itself ignores an empty query.
        switch (v.getId()) {
            case R.id.search_btn:
                if (searchInput != null) {
                    getSearchResultReq(searchInput.getText().toString());
                }
                break;
            case R.id.search_close_btn:
                SearchActivity.this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only the home item closes
        // the screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            SearchActivity.this.finish();
        }

        return true;
    }

    /**
     * Locks both the button and the field while a request is pending, so a second search cannot
     * start over the first. They are unlocked again on response, on error and in onStop.
     */
    private void setSearchActionsEnabled(boolean enabled) {
        if (searchBtn != null) {
            searchBtn.setEnabled(enabled);
        }
        if (searchInput != null) {
            searchInput.setEnabled(enabled);
        }
    }

    /**
     * get Search Result
     * @param query - query to search
     */
    private void getSearchResultReq(@NonNull final String query) {
        // An empty query returns before any UI change, so no progress is shown and no input is
        // locked.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // When offline, a toast is shown and the method returns before progress and locking, so
        // the inputs stay usable.
        if (!isInternetAvailable()) {
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }

        showProgress();
        setSearchActionsEnabled(false);

        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Search",
                            "Keyword Filter", query));

        // The query is encoded and put into the URL with String.format, so the search URL must
        // hold a format specifier for it.
        StringRequest req = new StringRequest(Request.Method.POST, String.format(getSearchUrl(), Uri.encode(query)),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Inputs are unlocked before the null check so the early return below
                        // cannot leave them disabled.
                        setSearchActionsEnabled(true);

                        if (searchList == null){
                            return;
                        }

                        // The raw string body is parsed here; a null or empty list leads to the
                        // empty state below.
                        List<Series> result = ParserUtils.parseSeries(response);
                        Object infService =
                                SearchActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

                        // A missing inflater is treated like no results, since the adapter cannot
                        // be built without it. For example, zero parsed series calls
                        // onEmptySearch, which hides the list and shows the no-result text.
                        if (result == null || result.isEmpty() || !(infService instanceof LayoutInflater)) {
                            onEmptySearch();
                        } else {
                            // The adapter is created lazily on the first non-empty result and
                            // reused after that; onEmptySearch detaches it from the list and
                            // clears the field, so the next result attaches a new one.
                            if (searchAdapter == null) {
                                searchAdapter = new SearchAdapter((LayoutInflater) infService,
                                        SearchActivity.this);
                                searchList.setAdapter(searchAdapter);
                            }
                            searchAdapter.setData(result);

                            if(searchInfo != null && searchResultCount != null) {
                                // The result count is used twice: once to pick the plural form and
                                // once as the first format argument, with the query as the second.
                                // For example, 3 results for "drama" picks the plural form for 3
                                // and fills in 3 and "drama".
                                searchResultCount.setText(getResources()
                                        .getQuantityString(R.plurals.search_result_count_title,
                                                result.size(),
                                                result.size(),
                                                query));
                                searchInfo.setVisibility(View.VISIBLE);
                            }

                            searchList.setVisibility(View.VISIBLE);
                        }
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                // Retry calls the whole method again, so the empty and internet checks, progress,
                // locking and analytics all run once more for the same query.
                getSearchResultReq(query);
            }
        }, tag_json_get_search_result_obj) {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener handles the error first, then the inputs are unlocked so the
                // user can search again.
                super.onErrorResponse(error);
                setSearchActionsEnabled(true);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // A new header map is built on each call. It carries the user token in the Token
                // token="..." form and the Accept value the search endpoint is called with.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                headers.put("Accept", "version=6");
                return headers;
            }
        };

        // Queued under the tag so that onStop can cancel it.
        App.getInstance().addToRequestQueue(req, tag_json_get_search_result_obj);
    }

    @Override
    public void onButtonClick(int id, Series series) {
        // Only taps on a result's image open the series; every other id is ignored.
        switch (id) {
            case R.id.item_video_search_image:
                openSeriesScreen(series);
                break;
            default:
                break;
        }
    }

    private void openSeriesScreen(Series series) {
        // The episode count arrives as a string. Null or a value that parses to zero shows a toast
        // instead of navigating; for example, "0" gives the toast and "12" opens the series.
        if (series.getEpisodeCount() == null ||
                Integer.parseInt(series.getEpisodeCount()) == 0) {
            showToast(R.string.search_series_no_video_msg);
        } else {
            Navigation.gotoSeriesActivity(this, series.getId(), series.getName());
        }
    }

    /**
     * Detaches the adapter and clears the field, so the next non-empty result builds and attaches
     * a new adapter. The info line then shows the no-result text.
     */
    private void onEmptySearch() {
        if (searchList != null) {
            searchList.setAdapter(null);
            searchAdapter = null;
            searchList.setVisibility(View.GONE);
        }
        if(searchInfo != null && searchResultCount != null) {
            searchResultCount.setText(getResources().getString(R.string.search_no_result));
            searchInfo.setVisibility(View.VISIBLE);
        }
    }
}
