/*
 * Checks how the message adapter binds own messages, both photo and text, into the same recycled
 * row, and how it dates the day header. Messages are built directly, so no server or activity is
 * needed, only a stored `qb_id` that decides which side of the row a message takes.
 */
package com.solnelio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.solnelio.R;
import com.solnelio.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    private static QBChatMessage mine(String body, QBAttachment photo) {
        QBChatMessage message = new QBChatMessage();
        // Sender 7 equals the `qb_id` stored in the test, so each message binds as the user's own
        // message.
        message.setSenderId(7);
        message.setBody(body);
        // A fixed send time in seconds, so the header and time text do not depend on when the test
        // runs.
        message.setDateSent(1_500_000_000L);
        if (photo != null) {
            message.addAttachment(photo);
        }
        return message;
    }

    @Test
    public void recycledPhotoRowShowsTextWithDateAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesHelper.putValue(context, "qb_id", "7");
        QBAttachment photo = new QBAttachment("photo");
        photo.setUrl("file:///photo.png");
        // The click callback does nothing, because this test only checks binding.
        MessageAdapter adapter = new MessageAdapter(new ArrayList<>(Arrays.asList(mine("Image/Photo", photo), mine("hi", null))), url -> { });
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Binds the photo message and then the text message into one holder. The second bind has
        // to undo what the photo bind showed.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        assertEquals(View.GONE, row.itemView.findViewById(R.id.ivSenderImage).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvSenderMsg).getVisibility());
        assertTrue(((TextView) row.itemView.findViewById(R.id.tvSenderTime)).getText().toString().matches("\\d\\d:\\d\\d \\S+"));
        TextView header = (TextView) ((LinearLayout) row.itemView.findViewById(R.id.llHeaderView)).getChildAt(0);
        // The header is the first child of the header layout: a two-digit day, a month word and
        // the fixed year.
        assertTrue(header.getText().toString().matches("\\d\\d \\S+ 2017"));

        // 20:00 in Tokyo keeps its own date in the header
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched so the header date comes from the device's local zone. The
        // `finally` restores it so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            QBChatMessage evening = mine("hi", null);
            evening.setDateSent(1_500_030_000L);
            MessageAdapter tokyo = new MessageAdapter(new ArrayList<>(Arrays.asList(evening)), url -> { });
            RecyclerView.ViewHolder late = tokyo.onCreateViewHolder(new FrameLayout(context), 0);
            tokyo.onBindViewHolder(late, 0);
            assertEquals("14 Jul 2017", ((TextView) ((LinearLayout) late.itemView.findViewById(R.id.llHeaderView)).getChildAt(0)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
