package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends StandInTest {

	@Test
	public void leftMenuShowsGroupNames() throws Exception {
		MainActivity main = startMain();
		main.toggle();
		runUntil(() -> true);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp_list);
		assertEquals("[Flight Information, Airport Guide, Social Media]", texts(list, R.id.group_name).toString());
	}

	static List<String> texts(ViewGroup group, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View text = group.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}
}
