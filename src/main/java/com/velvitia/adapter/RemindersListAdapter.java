/*
 * Builds the rows of the reminders list from the list held by a RemindersActivity, binding each
 * reminder's title, 12-hour time, AM/PM label and active switch. Every getView call inflates a
 * fresh row and wires its own listeners, so all lasting state lives in the shared list rather than
 * in row views. Toggling the switch updates the reminder in that list and saves it through
 * BaseActivity.remindersManager. The delete button hands removal back to the activity, and tapping
 * a row while RemindersActivity.isEditAllowed is set opens ReminderAddEditActivity with the
 * reminder as JSON. The delete button is reached only by tapping the delete icon, which opens the
 * swipe layout.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.ReminderAddEditActivity;
import com.velvitia.activity.RemindersActivity;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.Calendar;
import java.util.List;

public class RemindersListAdapter extends BaseAdapter {
    private Context context;
    private List<Reminder> remindersList;
    private LayoutInflater inflater;

    /**
     * The context must be a RemindersActivity, or the cast fails. The adapter keeps a reference to
     * the activity's own list, not a copy, so getCount and getView see whatever that list holds at
     * call time.
     */
    public RemindersListAdapter(Context context) {
        this.context = context;
        remindersList = ((RemindersActivity) context).remindersList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row, so the listeners added below
        // never pile up on a recycled view.
        final View listItem = inflater.inflate(R.layout.item_recycler_reminder, null, false);
        final ViewHolder viewHolder = new ViewHolder(listItem);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.setSwipeEnabled(true);

        final Reminder reminder = remindersList.get(position);
        viewHolder.title.setText(reminder.getTitle());
        viewHolder.time.setText(formatReminderTime(reminder));
        // The switch is set before its listener is attached further down, so binding a row does
        // not trigger a save.
        viewHolder.rSwitch.setChecked(reminder.isActive());
        updateItemTheme(viewHolder);

        // Inactive reminders are dimmed to 0.2 alpha, the same levels the switch animation moves
        // between.
        if (reminder.isActive()) {
            viewHolder.reminderInfoLayout.setAlpha(1.0f);
        } else {
            viewHolder.reminderInfoLayout.setAlpha(0.2f);
        }

        // getAMPM is compared with Calendar.AM and Calendar.PM; any other value leaves the label
        // as inflated.
        switch (reminder.getAMPM()) {
            case Calendar.AM:
                viewHolder.AM_PM.setText("AM");
                break;

            case Calendar.PM:
                viewHolder.AM_PM.setText("PM");
                break;
        }

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Swipe stays disabled after binding, so a drag cannot reveal the delete button; the
        // delete icon's click enables it, and onClose turns it off again.
        viewHolder.swipeLayout.setSwipeEnabled(false);

        // The last row drops its divider; with three reminders, only position 2 hides it.
        if (position == remindersList.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // The first two rows never show the delete icon or arrow and always show the switch. Other
        // rows swap the switch for those icons only while editing is allowed, and INVISIBLE keeps
        // the switch's space in the layout.
        if (!RemindersActivity.isEditAllowed || position == 0 || position == 1) {
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.rSwitch.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.rSwitch.setVisibility(View.INVISIBLE);
        }

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is opened first and swipe enabled after, so the user can then drag it
                // closed again.
                viewHolder.swipeLayout.open(true);
                viewHolder.swipeLayout.setSwipeEnabled(true);
            }
        });

        viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // However the row closes, swipe is locked again until the delete icon is tapped.
                viewHolder.swipeLayout.setSwipeEnabled(false);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

        // Removal is delegated to the activity with the reminder found at this row's bound
        // position when the button is pressed.
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //animate item removal and remove it from data source
                ((RemindersActivity) context).animateReminderRemoval(remindersList.get(position), position);
            }
        });

        viewHolder.rSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Log.e("onCheckedChanged", "Called at Pos: " + position + "  Checked: " + isChecked);

                // The change is applied in a runnable posted to the switch, so it runs after the
                // current event finishes rather than inside the listener.
                viewHolder.rSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isChecked) {
                            viewHolder.reminderInfoLayout.animate().alpha(1.0f).setDuration(300).start();
                        } else {
                            viewHolder.reminderInfoLayout.animate().alpha(0.2f).setDuration(300).start();
                        }

                        // The reminder is fetched from the list again at run time. Its active flag
                        // is set, its title is copied from the reminder captured at bind, and the
                        // whole object is saved through the shared reminders manager.
                        Reminder reminderToEdit = remindersList.get(position);
                        reminderToEdit.setActive(isChecked);
                        reminderToEdit.setTitle(reminder.getTitle());
                        BaseActivity.remindersManager.editReminder(reminderToEdit);
                    }
                });
            }
        });

        viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps do nothing unless edit mode is on; unlike the delete icon, this also
                // applies to positions 0 and 1.
                if (RemindersActivity.isEditAllowed) {
                    openToEditReminder(position);
                }
            }
        });

        return listItem;
    }

    @Override
    public int getCount() {
        return remindersList.size();
    }

    @Override
    public Object getItem(int position) {
        return remindersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so after a removal an id follows its slot, not its reminder.
        return position;
    }

    /**
     * The divider takes the current theme's colour, the delete icon background is tinted red, and
     * the arrow background light gray.
     */
    private void updateItemTheme(ViewHolder viewHolder) {
        viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));

        ColorManager.colorize(viewHolder.deleteIcon.getBackground(), context.getResources().getColor(R.color.deleteRed));
        ColorManager.colorize(viewHolder.arrow.getBackground(), Color.LTGRAY);
    }

    /**
     * Hours 0-9 are zero-padded, 10-12 are kept, and 13-23 are reduced by 12 and then padded. For
     * example, 7:05 gives "07:05", 12:30 gives "12:30" and 18:05 gives "06:05", while hour 0 comes
     * out as "00". Minutes are always padded to two digits.
     */
    private String formatReminderTime(Reminder reminder) {
        String hour = "" + reminder.getHour();
        if (hour.length() == 1) {
            hour = "0" + hour;
        } else if (reminder.getHour() > 12) {
            int hour12 = reminder.getHour() - 12;
            if (("" + hour12).length() == 1)
                hour = "0" + hour12;
            else hour = "" + hour12;
        }

        String min = reminder.getMinute() + "";
        if (min.length() == 1) {
            min = "0" + min;
        }

        return hour + ":" + min;
    }

    /**
     * The reminder is serialized with Gson and passed under Tags.ReminderData.
     */
    private void openToEditReminder(int pos) {
        Intent i = new Intent(context, ReminderAddEditActivity.class);
        i.putExtra(Tags.ReminderData, new Gson().toJson(remindersList.get(pos)));
        context.startActivity(i);
    }

    /**
     * Holds the child views of one inflated row; it is built fresh on every getView call and never
     * stored on the view as a tag.
     */
    public static class ViewHolder {
        protected View divider;
        protected LinearLayout cellBKG;

        protected SwipeLayout swipeLayout;
        protected TextView btn_delete;

        protected ImageButton deleteIcon;
        protected ImageButton arrow;

        protected final SwitchCompat rSwitch;
        protected RelativeLayout reminderInfoLayout;

        protected TextView time;
        protected TextView title;
        protected TextView AM_PM;

        public ViewHolder(View v) {
            divider = v.findViewById(R.id.divider);
            cellBKG = (LinearLayout) v.findViewById(R.id.cellBKG);

            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipeLayout);
            btn_delete = (TextView) v.findViewById(R.id.btn_delete);

            deleteIcon = (ImageButton) v.findViewById(R.id.deleteIcon);
            arrow = (ImageButton) v.findViewById(R.id.arrow);

            rSwitch = (SwitchCompat) v.findViewById(R.id.rSwitch);
            reminderInfoLayout = (RelativeLayout) v.findViewById(R.id.reminderInfoLayout);

            time = (TextView) v.findViewById(R.id.time);
            title = (TextView) v.findViewById(R.id.title);
            AM_PM = (TextView) v.findViewById(R.id.AM_PM);
        }
    }
}
