/*
 * Shows one complaint and its message thread, and lets the tenant post new messages to it. Startup
 * runs as a chain: onCreate sets the user and layout, initializeViews binds the widgets,
 * setInitialValues fills the header from the intent extras and hands the thread action to
 * createSnackBar, and setListeners wires the send button. doSomeAction routes by a string key
 * between two jobs. Loading the thread rebuilds ChatAdapter on each database change. Posting
 * writes the same map to the tenant's copy of the thread and then to the owner's. Messages reach
 * the list through displayMessage, which appends a message and scrolls to the end.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SingleComplaint extends BaseActivity implements ComplaintStrings {

    /**
     * These are final fields with literal values, so they are compile-time constants, and that is
     * what lets doSomeAction use them as switch case labels. The two key_ action names travel
     * through createSnackBar and doSomeAction. The rest name child keys in the database, and
     * value_Tenant marks messages the tenant posted.
     */
    private final String key_GetComplaintThread = "getComplaintThread";
    private final String key_PutComplaintMessage = "putComplaintMessage";
    private final String key_COMPLAINTS = "complaints";
    private final String key_COMPLAINT_THREAD = "complaintThread";
    private final String key_Message = "message";
    private final String key_PostedBy = "postedBy";
    private final String key_MessageId = "id";
    private final String value_Tenant = "tenant";
    private View activityView;
    private TextView mStatus;
    private TextView mDescription;
    private TextView mPostedDate;
    private TextView mResolvedDate;
    private TextView mSubject;
    private Button send;
    private ListView complaintThread;
    private EditText complaintMessage;
    /**
     * Replaced by a fresh instance on every thread change, so it holds only the messages of the
     * latest snapshot.
     */
    private ChatAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUser(mAuth.getCurrentUser());
        // The layout must be set before initializeViews, whose findViewById calls would otherwise
        // find nothing.
        setContentView(R.layout.activity_single_complaint);
        initializeViews();
    }

    @Override
    public void initializeViews() {
        // Every widget is bound before setInitialValues runs, because that method and setListeners
        // write to these fields.
        activityView = findViewById(R.id.view_activity_single_complaint);
        send = findViewById(R.id.btn_activity_single_complaint_send);
        complaintThread = findViewById(R.id.lv_activity_single_complaint);
        complaintMessage = findViewById(R.id.et_activity_single_complaint_chatbox);
        mStatus = findViewById(R.id.tv_activity_single_complaint_status);
        mDescription = findViewById(R.id.tv_activity_single_complaint_description);
        mPostedDate = findViewById(R.id.tv_activity_single_complaint_posted_date);
        mResolvedDate = findViewById(R.id.tv_activity_single_complaint_resolved_date);
        mSubject = findViewById(R.id.tv_activity_single_complaint_subject);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();

        Bundle extras = getIntent().getExtras();
        // Every extra is read as a string, and the posted/resolved lines always get their prefix.
        // An absent posted or resolved date leaves the prefix bare.
        mSubject.setText(extras.getString("complaintSubject"));
        mDescription.setText(extras.getString("complaintDescription"));
        mStatus.setText(extras.getString("status"));
        String postedOn = "Posted On: " + extras.getString("postedOn", "");
        mPostedDate.setText(postedOn);
        String resolvedOn = "Resolved On: " + extras.getString("resolvedDate", "");
        mResolvedDate.setText(resolvedOn);

        // The thread is not queried here directly: the key_GetComplaintThread action name and this
        // activity are handed to createSnackBar with the no-internet message and a retry label.
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.app_retry), this, null,
                key_GetComplaintThread);

        setListeners();
    }

    @Override
    public void setListeners() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each message is a flat map of four strings: the text, the posting time, the
                // author marker and a random UUID. The UUID also serves as the child key under the
                // thread, so the tenant and owner copies land at the same key.
                Map<String, String> messageMap = new HashMap<>();
                // The text is taken as typed, so an empty chatbox still produces a message with
                // empty text.
                messageMap.put(key_Message, complaintMessage.getText().toString());
                messageMap.put("postedDateTime", getCurrentDateTime());
                messageMap.put(key_PostedBy, value_Tenant);
                messageMap.put(key_MessageId, UUID.randomUUID().toString());
                doSomeAction(messageMap, key_PutComplaintMessage);
                // The box is cleared as soon as the write starts, without waiting for it to
                // finish, so a failed write does not bring the typed text back.
                complaintMessage.setText(null);
            }
        });
    }

    @Override
    public void doSomeAction(final Map<String, String> data, String toDo) {
        switch (toDo) {
            // The listener stays registered, so onDataChange runs once with the current thread and
            // again on every later change, including the writes this screen makes when sending.
            // The complaint is chosen by the intent's complaintId extra.
            case key_GetComplaintThread:
                mDatabase.getRoot().child("tenants").child(mUser.getUid()).child("pg-list").child(pgId)
                        .child(key_COMPLAINTS).child(getIntent().getStringExtra("complaintId")).child(key_COMPLAINT_THREAD)
                        .orderByChild("postedDateTime").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A new empty adapter replaces the old one on each change, so messages
                        // already shown are not duplicated when the whole snapshot arrives again.
                        adapter = null;
                        List<ChatMessage> chatMessages = new ArrayList<>();
                        adapter = new ChatAdapter(SingleComplaint.this, chatMessages);
                        complaintThread.setAdapter(adapter);

                        ChatMessage chatMessage;

                        // Children arrive sorted by the postedDateTime text, where "11:40:00 AM"
                        // comes before "9:15:00 AM", so they are put in order of the parsed time.
                        List<DataSnapshot> messages = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren())
                            messages.add(snapshot);
                        // Collections.sort is stable, so messages with equal parsed times keep the
                        // order the database gave them, and so do messages that fail to parse and
                        // all map to the epoch.
                        Collections.sort(messages, new Comparator<DataSnapshot>() {
                            @Override
                            public int compare(DataSnapshot one, DataSnapshot other) {
                                return postedAt(one).compareTo(postedAt(other));
                            }
                        });
                        for (DataSnapshot snapshot : messages) {
                            chatMessage = new ChatMessage();
                            chatMessage.setMessage(snapshot.child(key_Message).getValue(String.class));
                            String postedDateTime = snapshot.child("postedDateTime").getValue(String.class);
                            // postedDateTime is split on spaces into three parts: the date, the
                            // clock time and the AM/PM marker. The last two are joined back into
                            // the time, so a value ending in "9:15:00 AM" gets the time "9:15:00
                            // AM". A missing value, or one with fewer than three parts, throws
                            // here.
                            chatMessage.setDate(postedDateTime.split(" ")[0]);
                            chatMessage.setTime(postedDateTime.split(" ")[1] + " " + postedDateTime.split(" ")[2]);
                            // A message counts as the tenant's own only when postedBy equals
                            // "tenant". Any other author is shown as incoming, and a missing
                            // postedBy throws.
                            chatMessage.setMe((snapshot.child(key_PostedBy).getValue(String.class)).equals(value_Tenant));
                            chatMessage.setId(snapshot.child(key_MessageId).getValue(String.class));
                            // Each message goes through displayMessage, so the adapter is notified
                            // and the list scrolled once per message, and the list ends on the
                            // last sorted message.
                            displayMessage(chatMessage);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                break;
            case key_PutComplaintMessage:
                // The tenant copy is written first. The owner copy is written only after that
                // write succeeds. A failed write of either copy shows the error alert.
                mDatabase.getRoot().child("tenants").child(mUser.getUid()).child("pg-list").child(pgId)
                        .child(key_COMPLAINTS).child(getIntent().getStringExtra("complaintId")).child(key_COMPLAINT_THREAD)
                        .child(data.get(key_MessageId)).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Mirror the message into the owner's copy of the complaint thread
                            mDatabase.getRoot().child("pg-owners").child(ownerId).child("pg-list")
                                    .child(pgId).child(key_COMPLAINTS).child(getIntent().getStringExtra("complaintId"))
                                    .child(key_COMPLAINT_THREAD).child(data.get(key_MessageId)).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful())
                                        createAlertOnError(SingleComplaint.this, task.getException().getMessage(), getClass().getName(), toDo);
                                }
                            });
                        } else {
                            // Inside the listener, getClass() is the anonymous listener class, so
                            // its name, not SingleComplaint's, goes to createAlertOnError with the
                            // exception message and the action key.
                            createAlertOnError(SingleComplaint.this, task.getException().getMessage(), getClass().getName(), toDo);
                        }
                    }
                });
                break;
        }
    }

    /**
     * The time a message was posted, read from its postedDateTime as getCurrentDateTime writes
     * it; a value that does not parse counts as the earliest.
     */
    private Date postedAt(DataSnapshot message) {
        // A new formatter is built on each call. The default locale supplies the month names and
        // AM/PM markers, so text written under a different locale fails to parse and sorts as the
        // earliest.
        try {
            return new SimpleDateFormat("dd-MMM-yyyy h:mm:ss a", Locale.getDefault()).parse(message.child("postedDateTime").getValue(String.class));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public void displayMessage(ChatMessage message) {
        // The list is notified after each single add, so ListView has the new row before scroll
        // reads the count.
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selects the last row so the newest message is in view. It runs only after an add, so the
        // count is at least one and the index never goes below zero.
        complaintThread.setSelection(complaintThread.getCount() - 1);
    }

    /**
     * Display form of one thread message: the text, the date and time split from postedDateTime,
     * the message id, and isMe, which picks the outgoing layout in ChatAdapter.
     */
    private class ChatMessage {
        private String message;
        private String date;
        private boolean isMe;
        private String id;
        private String time;

        ChatMessage() {
        }

        ChatMessage(String message, String date, String time, boolean isMe, String id) {
            super();
            setMessage(message);
            setDate(date);
            setTime(time);
            setMe(isMe);
            setId(id);
        }

        boolean isMe() {
            return isMe;
        }

        void setMe(boolean isMe) {
            this.isMe = isMe;
        }

        String getMessage() {
            return message;
        }

        void setMessage(String message) {
            this.message = message;
        }

        String getDate() {
            return date;
        }

        void setDate(String date) {
            this.date = date;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    private class ChatAdapter extends BaseAdapter {


        /**
         * The adapter keeps the caller's list rather than a copy, so add writes straight into the
         * list passed to the constructor.
         */
        private final List<ChatMessage> chatMessages;
        private Activity context;

        ChatAdapter(Activity context, List<ChatMessage> chatMessages) {
            super();
            this.context = context;
            this.chatMessages = chatMessages;
        }

        public int getCount() {
            if (chatMessages != null) {
                return chatMessages.size();
            } else {
                return 0;
            }
        }

        public ChatMessage getItem(int position) {
            if (chatMessages != null) {
                return chatMessages.get(position);
            } else {
                return null;
            }

        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ChatMessage chatMessage = getItem(position);

            getItemViewType(position);
            int layoutResource = 0;
            // isMe picks the layout: the outgoing row for the tenant's own messages, the incoming
            // row for all others.
            if (chatMessage.isMe()) {
                layoutResource = R.layout.singlerow_single_complaint_message_out;
                System.out.println(position);
            } else {
                layoutResource = R.layout.singlerow_single_complaint_message_in;
                System.out.println(position + " " + position);
            }

            // Always inflate a fresh row, since incoming and outgoing messages use different layouts
            convertView = inflater.inflate(layoutResource, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);

            holder.txtMessage.setText(chatMessage.getMessage());
            holder.date.setText(chatMessage.getDate());
            holder.time.setText(chatMessage.getTime());


            return convertView;
        }

        /**
         * ListView keeps recycled rows in separate pools by this value, 0 for even rows and 1 for
         * odd. getView replaces convertView, so the pools do not decide which layout a row uses.
         */
        public int getItemViewType(int row) {
            return row % 2;
        }

        public int getViewTypeCount() {
            return 2;
        }


        public void add(ChatMessage message) {
            chatMessages.add(message);
        }

        public void add(List<ChatMessage> messages) {
            chatMessages.addAll(messages);
        }

        /**
         * Positions a row by sender. Incoming text is left-aligned on the orange background, with
         * the date/time block placed after it. Outgoing text is right-aligned on the
         * primary-colour background, with the block pinned to the end and the text before it. The
         * casts require both views to sit in a RelativeLayout.
         */
        private void setAlignment(ViewHolder holder, boolean isMe) {
            if (!isMe) {
                holder.txtMessage.setGravity(Gravity.LEFT);
                holder.txtMessage.setBackgroundResource(R.drawable.drawable_round_golder_orange);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.txtMessage
                        .getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                holder.txtMessage.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
                lp.addRule(RelativeLayout.END_OF, holder.txtMessage.getId());

                holder.content.setLayoutParams(lp);
            } else {
                holder.txtMessage.setGravity(Gravity.RIGHT);
                holder.txtMessage.setBackgroundResource(R.drawable.drawable_round_primary_color);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content
                        .getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                holder.content.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.txtMessage.getLayoutParams();
                lp.addRule(RelativeLayout.START_OF, holder.content.getId());
            }
        }

        /**
         * Both row layouts must define all four ids, or the setText calls in getView fail on a
         * null holder field.
         */
        private ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.txtMessage = v.findViewById(R.id.tv_singlerow_single_complaint_message);
            holder.date = v.findViewById(R.id.tv_singlerow_single_complaint_date);
            holder.content = v.findViewById(R.id.view_singlerow_single_complaint_date_time);
            holder.time = v.findViewById(R.id.tv_singlerow_single_complaint_time);
            return holder;
        }

        private class ViewHolder {
            TextView txtMessage;
            TextView date;
            LinearLayout content;
            TextView time;
        }
    }
}
