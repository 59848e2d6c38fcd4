/*
 * Fetches Play Store app search results one page at a time, scraping each page with jsoup. The
 * first fetchResults call builds the paging parameters and the search URL from the query. Every
 * call then parses the cards into AppItems and reads the next-page URL and token from the page's
 * first script. These update the shared parameter map for the next call. hasMore turns false when
 * a page has no paging data or no cards.
 */
package com.evvofen.v.appposition.search;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evvofen.v.appposition.model.AppItem;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AppSearcher {

    private String query;
    /**
     * Set from the first page's paging data only and used for every later page.
     */
    private String nextUrl;
    /**
     * Null until the first fetch; fetchResults uses this to tell whether it is on the first page.
     */
    private Map<String, String> requestParams;
    private boolean hasMore;

    public static String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/53.0.2785.116 Safari/537.36";

    /**
     * The store that both AppSearcher and ResultCounter build every URL from.
     */
    public static String PLAY_STORE_URL = "https://play.google.com";

    public AppSearcher(String query) {
        this.query = query;
        hasMore = true;
    }

    private List<AppItem> parseResults(Document doc) {
        List<AppItem> results = new ArrayList<>();
        // attr on a selection gives the first match's attribute or an empty string, so a card
        // missing an element yields an empty field rather than an error.
        Elements appCards = doc.select(".card-list>.card");

        for (int i = 0; i < appCards.size(); i++) {
            String name = appCards.get(i).select(".title").attr("title");
            String writer = appCards.get(i).select(".subtitle").attr("title");
            String link = PLAY_STORE_URL +
                    appCards.get(i).select(".card-click-target").attr("href");
            String iconUrl = appCards.get(i).select(".cover-image").attr("src");
            // Protocol-relative icon links such as //host/icon get an https scheme.
            if (iconUrl.startsWith("//"))
                iconUrl = "https:" + iconUrl;
            results.add(new AppItem(name, link, writer, iconUrl));
        }

        return results;
    }

    private Document fetchDocument(String url) throws IOException {
        // For a GET, jsoup adds the params to the query string, so each page request carries the
        // current start and pagTok.
        return Jsoup.connect(url)
                .userAgent(USER_AGENT)
                .header("accept-language", Locale.getDefault() + "," +
                        Locale.getDefault().getLanguage() + ";q=0.8,en-US;q=0.6,en;q=0.4,uk;q=0.2")
                .data(requestParams)
                .timeout(10000)
                .get();
    }

    // Reads the next-page URL and pagination token from the page's inline script
    private void updateNextPage(Document doc) {
        String script = doc.select("script")
                .first()
                .data();
        // The greedy pattern takes the text from the first [ to the last ] on one line, since .
        // does not match line breaks.
        Matcher matcher = Pattern.compile("\\[.*]").matcher(script);
        if (matcher.find()) {
            String pageData = matcher.group()
                    .replace("\\x22", "")
                    .replace("\\\\u003d", "=")
                    .replace("\\\\u0026", "&");
            // After cleanup, a match such as [/path,tok] becomes /path and tok. Element 0 is the
            // next-page path, and element 1 is the page token.
            String[] pageDataArray = pageData.substring(1, pageData.length() - 1).split(",");
            if (nextUrl == null)
                nextUrl = PLAY_STORE_URL + URLDecoder.decode(pageDataArray[0]);
            requestParams.put("pagTok", pageDataArray[1]);
            // start advances by the page size of 48 per page: 0, 48, 96 and so on.
            requestParams.put("start", String.valueOf(Integer.parseInt(requestParams.get("start")) + 48));
        } else {
            hasMore = false;
        }
    }

    public List<AppItem> fetchResults() throws IOException {
        String url;
        // The first call sets the fixed paging parameters, including num=48, which matches the
        // step in updateNextPage.
        if (requestParams == null) {
            requestParams = new HashMap<>();
            requestParams.put("start", "0");
            requestParams.put("numChildren", "0");
            requestParams.put("pagtt", "3");
            requestParams.put("cctcss", "square-cover");
            requestParams.put("cllayout", "NORMAL");
            requestParams.put("ipf", "1");
            requestParams.put("xhr", "1");
            requestParams.put("num", "48");
            url = PLAY_STORE_URL + "/store/search?c=apps&q=" +
                    URLEncoder.encode(query, "UTF-8");
        } else {
            url = nextUrl;
        }
        Document doc = fetchDocument(url);
        List<AppItem> results = parseResults(doc);
        // Paging state is updated even for an empty page, and that page's empty list is still
        // returned.
        updateNextPage(doc);
        if (results.isEmpty())
            hasMore = false;
        return results;
    }

    /**
     * This turns false only after a page with no paging data or no results, and that page's
     * results were still returned.
     */
    public boolean hasMore() {
        return hasMore;
    }

}
