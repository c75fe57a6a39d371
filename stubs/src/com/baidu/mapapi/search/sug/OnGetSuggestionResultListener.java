// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): receives a
// SuggestionSearch's answers.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
