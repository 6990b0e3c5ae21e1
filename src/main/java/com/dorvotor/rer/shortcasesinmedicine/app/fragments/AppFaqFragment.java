/*
 * Shows questions and their answers as an expandable list, where the expand listener keeps at most
 * one question open, and colours the current search text inside each question. Both lists come
 * from appDAO, either per case and subcase or, when the second factory stored CASE_ID -1, from a
 * search clause. In that search mode, onResume calls Query with the shared AppConfig.WHERE_CLAUSE;
 * Query reloads both lists, rebuilds the adapter and reports the question count, tagged 1, to a
 * parent OnDataChangeListener. The inner adapter pairs questions and answers by position and
 * remembers the open group so the previous one can be collapsed.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnDataChangeListener;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppFaqFragment extends FndBaseFragment
{
    /**
     * Parallel lists: the answer at index i belongs to the question at index i, so answerLst must
     * hold at least as many items as questionLst.
     */
    private List<String> questionLst = new ArrayList<>();
    private List<String> answerLst = new ArrayList<>();
    ExpandableListView lv;
    /**
     * Query replaces this field. The listeners read it when an event fires, so they always act on
     * the newest adapter.
     */
    ExpandableListAdapter adapter;
    private int caseId, subcaseId;
    /**
     * Set only in search mode; the case-and-subcase path leaves it null.
     */
    String whereClause;

    public static AppFaqFragment newInstance(int cases_id, int subcases_id)
    {
        AppFaqFragment fragment = new AppFaqFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", cases_id);
        args.putInt("SUBCASE_ID", subcases_id);
        fragment.setArguments(args);

        return fragment;
    }

    public static AppFaqFragment newInstance(String WHERE_CLAUSE)
    {
        AppFaqFragment fragment = new AppFaqFragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", -1);
        args.putString("WHERE_CLAUSE", WHERE_CLAUSE);
        fragment.setArguments(args);

        return fragment;
    }

    public AppFaqFragment()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            caseId = getArguments().getInt("CASE_ID");
            subcaseId = getArguments().getInt("SUBCASE_ID");

            // A negative case id comes only from the WHERE_CLAUSE factory and selects the
            // search-based queries.
            if (caseId < 0)
            {
                whereClause = getArguments().getString("WHERE_CLAUSE");
                questionLst = appDAO.GetQuestions(whereClause);
                answerLst = appDAO.GetAnswers(whereClause);
            }
            else
            {
                questionLst = appDAO.GetQuestions(caseId, subcaseId);
                answerLst = appDAO.GetAnswers(caseId, subcaseId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Only inflates here; the list is wired in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_app_faq_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        lv = (ExpandableListView) view.findViewById(R.id.lvExp);

        // 13 is the text size in sp for both question and answer rows, since
        // TextView.setTextSize(float) uses scaled pixels.
        adapter = new ExpandableListAdapter(questionLst, answerLst, 13);
        lv.setAdapter(adapter);
        // Passing null removes the default expand and collapse arrow.
        lv.setGroupIndicator(null);

        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Example: group 2 is open and the user expands 5. collapseGroup(2) fires the
                // collapse listener, which sets -1. The line below then stores 5. This order
                // matters: storing 5 first would be overwritten by that -1.
                if (adapter.getExpandedGroup() != -1 && adapter.getExpandedGroup() != groupPosition)
                {
                    lv.collapseGroup(adapter.getExpandedGroup());
                }
                adapter.setExpandedGroup(groupPosition);
            }
        });

        lv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                // Also runs during the forced collapse above, before the expand listener stores
                // the new group.
                adapter.setExpandedGroup(-1);
            }
        });
    }

    /**
     * Uses lv, so it may run only after onViewCreated; onResume satisfies this. The new adapter
     * starts with no group recorded as open.
     */
    public void Query(String where)
    {
        questionLst = appDAO.GetQuestions(where);
        answerLst = appDAO.GetAnswers(where);

        // The parent receives tag 1 and the number of matching questions.
        if(getParentFragment() instanceof OnDataChangeListener)
        {
            ((OnDataChangeListener) getParentFragment()).onDataChanged(1, questionLst.size());
        }

        adapter = new ExpandableListAdapter(questionLst, answerLst, 13);

        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only search-mode fragments re-query on resume, so the list picks up any search text
        // changed while it was away.
        if (caseId < 0)
        {
            Query(AppConfig.WHERE_CLAUSE);
        }
    }

    /**
     * The list of questions is the groups, and the list of answers is the children, one per group.
     * The adapter also tracks which group is open.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter
    {

        private final LayoutInflater inf;
        private List<String> groups;
        private List<String> children;
        private int fontsize;

        /**
         * -1 means no group is open.
         */
        private int expandedGroupPosition = -1;

        public ExpandableListAdapter(List<String> groups, List<String> children, int fontsize)
        {
            this.groups = groups;
            this.children = children;
            this.fontsize = fontsize;
            inf = LayoutInflater.from(getActivity());
        }

        public int getExpandedGroup()
        {
            return this.expandedGroupPosition;
        }

        /**
         * notifyDataSetChanged makes the list redraw its rows after the open group changes.
         */
        public void setExpandedGroup(int expandedGroupPosition)
        {
            this.expandedGroupPosition = expandedGroupPosition;
            this.notifyDataSetChanged();
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Every question has exactly one child, its answer.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // childPosition is ignored because the single answer is found by the group's index.
            return children.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // Ids are plain positions; a child reuses its group's id.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;

            // Inflates and looks up the TextView only once per recycled row. The font size is set
            // then, because it is fixed for the adapter's lifetime.
            if (convertView == null)
            {
                convertView = inf.inflate(R.layout.faq_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.lblListItem);
                holder.text.setTextSize(fontsize);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(getChild(groupPosition, childPosition)
                    .toString());

            return convertView;

        }

        @Override
        public void onGroupExpanded(int groupPosition)
        {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = inf.inflate(R.layout.faq_list_group_layout, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.lblListHeader);
                holder.text.setTextSize(fontsize);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so both branches set both colours; otherwise a folded row could
            // keep the colours of an expanded one.
            if (isExpanded)
            {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lst_expanded));
                holder.text.setTextColor(ContextCompat.getColor(getContext(), R.color.lst_expanded_font));
            }
            else
            {
                holder.text.setTextColor(ContextCompat.getColor(getContext(), R.color.lst_fold_font));
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lst_fold));
            }

            String question = getGroup(groupPosition).toString();
            // The shared search text is read in case mode too, so whatever search is current gets
            // highlighted there as well.
            String search = AppConfig.WHERE_CLAUSE;

            // The guard below matters: for an empty search, indexOf returns the same index forever
            // and the loop would never end.
            int indexSearchText = question.toLowerCase().indexOf(search.toLowerCase());

            SpannableString WordToSpan = new SpannableString(question);

            // Highlight every case-insensitive occurrence of the search text
            if (search.length() > 0)
            {
                // Example: question "Chest pain and pain relief" with search "PAIN" marks 6 to 10,
                // resumes at 10, marks 15 to 19, then gets -1. Resuming at endIndex means matches
                // never overlap.
                while (indexSearchText != -1)
                {
                    int endIndex = search.length() + indexSearchText;
                    WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.fnd_search_highlight)), indexSearchText, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    indexSearchText = question.toLowerCase().indexOf(search.toLowerCase(), endIndex);
                }
            }

            holder.text.setText(WordToSpan);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Shared by group rows and child rows; both layouts hold just one TextView.
         */
        private class ViewHolder
        {
            TextView text;
        }
    }
}
