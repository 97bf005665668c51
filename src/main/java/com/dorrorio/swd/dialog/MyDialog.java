/*
 * Builds a themed dialog from the shared dialog layout. The Builder collects a title, a message,
 * button texts and listeners, and one content mode. create() inflates the layout and fills the
 * content area for that mode, then hides the title, message or button views whose text is empty.
 * Each of setListView, setSingleChoiceItem and setMContentView overwrites the mode, so only the
 * last one called takes effect. show() wraps create(), makes the dialog non-cancelable and
 * displays it.
 */
package com.dorrorio.swd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.utils.StringUtils;

public class MyDialog extends Dialog {
    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Holds settings only; no view is inflated and no dialog exists until create() runs.
     */
    public static class Builder {
        private Context mContext;
        private ListView mListView;// 列表

        private ListAdapter mAdapter;// 适配器
        private String[] mItems;// 列表项
        private DialogInterface.OnClickListener mListener;
        private String message;
        private String title;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        /**
         * A value of -1 means no row is preselected; createSingleChoiceView applies it only when
         * it is above -1.
         */
        private int mCheckItems = -1;
        /**
         * No method in this class changes this value, so lists built here get dividers of height
         * 0.
         */
        private int mDividerHeight = 0;
        private View contentView;
        /**
         * Chooses which content create() puts in dialog_content; DEFAULT adds nothing there,
         * leaving only the title, message and buttons.
         */
        private Status mStatus = Status.DEFAULT;
        private int style;

        /**
         * Falls back to the MyAlertDialog theme; the other constructor lets the caller pass any
         * dialog style resource.
         */
        public Builder(Context context) {
            this.style = R.style.MyAlertDialog;
            mContext = context;
        }

        public Builder(Context context, int style) {
            this.style = style;// 自定义style
            mContext = context;
        }

        /**
         * The resource is resolved right away through the builder's context, not when the dialog
         * is created.
         */
        public Builder setMessage(int message) {
            this.message = mContext.getString(message);
            return this;
        }

        /**
         * Rows are shown with the platform's dropdown item layout and get no click handling.
         */
        public Builder setListView(String[] mItems) {
            this.mItems = mItems;
            mStatus = Status.LIST_VIEW;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener gets the dialog and the clicked row position as its which argument. A row
         * click does not dismiss the dialog; the caller must do that.
         */
        public Builder setSingleChoiceItem(String[] items, int checkItem,
                                           DialogInterface.OnClickListener listener) {
            this.mItems = items;
            this.mCheckItems = checkItem;
            this.mListener = listener;
            mStatus = Status.SINGLE_CHOICE;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = mContext.getString(title);
            return this;
        }

        /**
         * The view is added to dialog_content in create(), so it must not already belong to
         * another parent.
         */
        public Builder setMContentView(View view) {
            this.contentView = view;
            mStatus = Status.VIEW;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A null listener keeps any listener set earlier instead of clearing it. A null or empty
         * text hides the button entirely.
         */
        public Builder setPositiveButton(String text,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.mPositiveButtonText = text;
            if (listener != null)
                this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = text;
            if (listener != null)
                this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Inflates the layout, adds the mode-specific content, attaches the layout to the dialog,
         * and then configures the title, message and buttons against that same layout.
         */
        public MyDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created before the views so the click handlers below can capture it
            // and dismiss it.
            final MyDialog dialog = new MyDialog(mContext, style);

            View layout = inflater.inflate(R.layout.dialog, null);

            switch (mStatus) {
                case LIST_VIEW:
                    createListView(layout);
                    break;
                case VIEW:
                    createContentView(layout, contentView);
                    break;
                case SINGLE_CHOICE:
                    createSingleChoiceView(layout, dialog);
                    break;
                default:
                    break;
            }
            // The layout fills the dialog's width and wraps its content height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            if (StringUtils.idEmpty(title)) {
                // When the title is empty, both the title text and its header container are
                // hidden, so no empty header bar is left.
                layout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_header).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.dialog_title))
                        .setText(title);
            }
            // set the dialog message
            if (StringUtils.idEmpty(message)) {
                // An empty message hides its view, which suits list or custom-view dialogs that
                // need no text.
                layout.findViewById(R.id.dialog_message).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.dialog_message))
                        .setText(message);
            }

            // set the negative button
            if (mNegativeButtonText != null && !mNegativeButtonText.equals("")) {
                ((TextView) layout.findViewById(R.id.dialog_negative)).setText(mNegativeButtonText);

                // With a listener, the click reports BUTTON_NEGATIVE and then dismisses. Without
                // one, the click only dismisses.
                if (negativeButtonClickListener != null)
                    layout.findViewById(R.id.dialog_negative).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                else
                    layout.findViewById(R.id.dialog_negative).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
            } else {
                // GONE removes the button from the layout, so it takes up no space.
                layout.findViewById(R.id.dialog_negative).setVisibility(
                        View.GONE);
            }
            // set the confirm button
            if (mPositiveButtonText != null && !mPositiveButtonText.equals("")) {
                ((TextView) layout.findViewById(R.id.dialog_positive)).setText(mPositiveButtonText);

                // The positive button follows the same steps, with BUTTON_POSITIVE passed to the
                // listener before dismissing.
                if (positiveButtonClickListener != null)
                    layout.findViewById(R.id.dialog_positive).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                else
                    layout.findViewById(R.id.dialog_positive).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
            } else {
                layout.findViewById(R.id.dialog_positive).setVisibility(View.GONE);
            }
            return dialog;
        }

        /**
         * 创建布局内容
         *
         * @param root
         * @param contentView
         */
        private void createContentView(View root, View contentView) {
            // Android throws IllegalStateException if contentView already has a parent.
            LinearLayout content = (LinearLayout) root.findViewById(R.id.dialog_content);
            content.addView(contentView);
        }

        /**
         * 创建列表
         *
         * @param root
         */
        private void createListView(View root) {
            // The list is built in code rather than inflated. setPadding takes pixel values, so
            // the 20/5 padding does not scale with screen density.
            mListView = new ListView(mContext);// 创建列表
            mListView
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 让ListView适应Dialog的大小
            mListView.setPadding(20, 5, 20, 5);// 设置填充距离
            mListView.setDividerHeight(mDividerHeight);// 设置分割线的高度

            // An adapter is built from mItems only when none was set. This lets
            // createSingleChoiceView install its single-choice adapter first and have it kept
            // here.
            if (mAdapter == null) {
                mAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_dropdown_item, mItems);// 创建适配器
            }

            mListView.setAdapter(mAdapter);// ListView加载适配器
            LinearLayout content = (LinearLayout) root.findViewById(R.id.dialog_content);
            content.addView(mListView);
        }

        /**
         * 创建单选列表，点击列表项时通知监听器
         *
         * @param root
         * @param dialog
         */
        private void createSingleChoiceView(View root, final MyDialog dialog) {
            // This adapter must be assigned before createListView runs; otherwise that method
            // would build the plain dropdown adapter instead.
            mAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_list_item_single_choice, mItems);// 单选适配器
            createListView(root);
            // Single-choice mode lets the list show one checked row; setItemChecked below relies
            // on it.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mCheckItems > -1)
                mListView.setItemChecked(mCheckItems, true);// 默认选中项
            // The click only forwards the position to the listener. The choice mode updates the
            // checked row itself.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null)
                        mListener.onClick(dialog, position);
                }
            });
        }

        /**
         * Builds a new dialog on each call. Touching outside the dialog or pressing back does not
         * close it, so a visible button or a listener must dismiss it.
         */
        public MyDialog show() {
            MyDialog dialog = create();
            dialog.setCancelable(false);// 设置点击屏幕Dialog消失失效
            dialog.show();// 显示Dialog
            return dialog;
        }


    }

    /**
     * create() has no branch for MULTI_CHOICE, so a builder in that state would add no content,
     * the same as DEFAULT.
     */
    public enum Status {
        SINGLE_CHOICE, MULTI_CHOICE, LIST_VIEW, VIEW, DEFAULT
    }
}
