/*
 * Groups listener interfaces for API results. Each one extends StringCallback and adds a single
 * typed method for its result, so an implementer handles both that result and text messages passed
 * to onMessage.
 */
package com.drabetro.reporter.api;

import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.model.SearchTitleEntity;

import java.util.List;

public class Callbacks {

	public interface StringCallback {
		public void onMessage(String message);
	}

	public interface SearchTitleCallback extends StringCallback {
		public void onSearchTitles(List<SearchTitleEntity> titleEntities);
	}

	public interface ContentListCallback extends StringCallback {
		public void onContentList(List<ContentEntity> contentEntities);
	}

	public interface SubmitResultCallback extends StringCallback {
		public void onSubmit(BaseResultEntity baseResultEntity);
	}

	public interface BaseResultCallback extends StringCallback {
		public void onResult(BaseResultEntity baseResultEntity);
	}

	public interface AccountCallback extends StringCallback {
		public void onAccount(AccountEntity accountEntity);
	}
}
