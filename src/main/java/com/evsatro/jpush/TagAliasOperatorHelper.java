package com.evsatro.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or cleans the push tags of this device through JPush. Each operation carries a sequence
 * number that JPush hands back with its result.
 */
public class TagAliasOperatorHelper {
	public static final int ACTION_SET = 2;
	public static final int ACTION_CLEAN = 4;

	private static TagAliasOperatorHelper instance;

	private TagAliasOperatorHelper() {
	}

	public static synchronized TagAliasOperatorHelper getInstance() {
		if (instance == null) {
			instance = new TagAliasOperatorHelper();
		}
		return instance;
	}

	/** Tag operations only: no caller gives an alias, so alias actions are left alone. */
	public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
		if (tagAliasBean.isAliasAction) {
			return;
		}
		switch (tagAliasBean.action) {
			case ACTION_SET:
				JPushInterface.setTags(context, sequence, tagAliasBean.tags);
				break;
			case ACTION_CLEAN:
				JPushInterface.cleanTags(context, sequence);
				break;
			default:
				break;
		}
	}

	/** One operation: action is ACTION_SET with tags, or ACTION_CLEAN. */
	public static class TagAliasBean {
		public int action;
		public Set<String> tags;
		public boolean isAliasAction;
	}
}
