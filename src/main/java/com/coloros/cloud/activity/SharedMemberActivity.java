/*
 * Shows the member list of one shared album and runs the owner's and member's album actions. Owner
 * mode comes from the "is_album_owner" intent extra and decides the menu, long-click handling,
 * button text, confirm dialog and how server rows are filtered. Blocking server calls run on
 * background threads through ThreadUtils and report back by posting messages to memberHandler,
 * which changes the list, finishes the screen, or recreates it on the main thread. The isBusy flag
 * is shared between the worker methods and the handler, and checkNotBusy reads it to refuse a
 * second action while one is in flight. The per-member actions read the row at selectedPosition,
 * so that index must be set before they run.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.api.GroupMembersApi;
import com.coloros.cloud.api.GroupCancelInviteApi;
import com.coloros.cloud.api.GroupMemberManager;
import com.coloros.cloud.api.InviteGroupMemberApi;
import com.coloros.cloud.api.MemberManageApi;
import com.coloros.cloud.api.MemberQuitGroupApi;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.sharedalbum.member.MemberAdapter;
import com.coloros.cloud.sharedalbum.member.MemberItem;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.sign.SignUtil;
import com.coloros.cloud.protocol.share.BatchInviteUsersResponse;
import com.coloros.cloud.protocol.share.GetCurrentGroupMembersProtocol;
import com.google.gson.Gson;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/*
 * 模块名：相册成员列表界面类
 * class com.coloros.cloud.activity.SharedMemberActivity
 */
public class SharedMemberActivity extends AlbumBaseActivity implements View.OnClickListener
{
	private static final String TAG = "SharedMemberActivity";

	/**
	 * Request code for AddSharedMembersActivity; onActivityResult only parses the invite list when
	 * the result carries this code.
	 */
	private static final int RESULT_INVITE = 100;
	/**
	 * Message codes for MemberHandler: 0 toasts the string resource in arg1, 1 carries the
	 * batch-invite counts, 2 carries a new member list, and 3 to 8 report finished actions. Each
	 * value must stay distinct because the handler switches on it.
	 */
	private static final int MSG_SHARED_MEMBER_DATA = 2;
	private static final int MSG_ALBUM_DATA_NUM = 1;
	private static final int MSG_ALBUM_MEMBERS_COUNT = 0;
	private static final int MSG_CANCEL_INVITE_SUCCESSFULLY = 3;
	private static final int MSG_DELETE_SUCCESSFULLY = 4;
	private static final int MSG_USER_DELETE_SUCCESSFULLY = 5;
	private static final int MSG_USER_QUIT_SUCCESSFULLY = 6;
	private static final int MSG_QUIT_SUCCESSFULLY = 8;
	private static final int MSG_INVITE_MEMBER_SUCCESSFULLY = 7;

	/**
	 * Read from the "groupId" extra with a default of 0; batchInviteUsers sends nothing unless
	 * this is above 0.
	 */
	long groupId;
	private String title;
	private String clientGroupId;
	private NearAlertDialog dialog;
	/**
	 * Fixed for the life of one instance; after an ownership transfer the intent extra is changed
	 * and the activity recreated instead of flipping this field.
	 */
	boolean isAlbumOwner;
	/**
	 * True from onResume until onStop; the handler posts the invite notification only while this
	 * is false.
	 */
	private boolean isResumed;
	private View emptyView;
	private Button actionButton;
	private MemberAdapter adapter;
	boolean isBusy;
	/**
	 * The same list object is handed to MemberAdapter, so the handler replaces its contents in
	 * place rather than assigning a new list.
	 */
	ArrayList<MemberItem> members = new ArrayList<>();

	/**
	 * Index into members for the per-member actions; the handler checks it against the list size
	 * before removing a row.
	 */
	int selectedPosition;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there; the null argument is ignored by the constructor.
	 */
	MemberHandler memberHandler = new MemberHandler(this,null);

	/**
	 * Blocking request. isBusy is set first so checkNotBusy rejects other actions; on success the
	 * handler removes the row and clears the flag, on failure it is cleared here. An out-of-range
	 * selectedPosition makes members.get throw.
	 */
	void deleteSelectedMember()
	{
		isBusy = true;
		String userId = members.get(selectedPosition).getUserId();
		if (GroupMemberManager.deleteInvalidGroupMember(groupId, userId))
		{
			memberHandler.sendEmptyMessage(MSG_USER_DELETE_SUCCESSFULLY);
		}
		else
		{
			isBusy = false;
		}
	}

	/**
	 * Blocking request. On success isBusy stays set, because the handler recreates the activity
	 * and the new instance starts with the flag false.
	 */
	void transferOwnerToSelectedMember()
	{
		isBusy = true;
		String userId = members.get(selectedPosition).getUserId();
		// After a transfer the current user is no longer the owner. The screen is then rebuilt in
		// member mode.
		if (MemberManageApi.transferOwner(groupId, userId))
		{
			ShareGallerySyncManager.getInstance().updateAlbumOwner(groupId, userId);
			// Clears the group's last-anchor entry, as deleteAlbum and quitAlbum also do after
			// their server call succeeds.
			ShareGalleryDbManager.getInstance().removeLastAnchor(String.valueOf(groupId), 1);
			memberHandler.sendEmptyMessage(MSG_USER_QUIT_SUCCESSFULLY);
		}
		else
		{
			isBusy = false;
		}
	}

	/**
	 * Unlike the other member actions this one leaves isBusy untouched. On success the row's
	 * status is set to "invited" in place, so the handler only needs notifyDataSetChanged. Error
	 * code 5502 becomes the group_members_full toast. A null response or any other error shows
	 * nothing.
	 */
	void reinviteSelectedMember()
	{
		MemberItem member = members.get(selectedPosition);
		CommonGalleryResponse response = InviteGroupMemberApi.inviteGroupMember(groupId, member.getUserId());
		if (response != null)
		{
			if (response.isSuccessful())
			{
				member.setStatus("invited");
				memberHandler.sendEmptyMessage(MSG_INVITE_MEMBER_SUCCESSFULLY);
			}
			else if (response.getErrCode() == 5502)
			{
				memberHandler.obtainMessage(MSG_ALBUM_MEMBERS_COUNT, R.string.group_members_full, 0).sendToTarget();
			}
		}
	}

	/**
	 * Same busy-flag pattern as deleteSelectedMember; success shares the handler case that removes
	 * the selected row.
	 */
	void cancelSelectedInvitation()
	{
		isBusy = true;
		String userId = members.get(selectedPosition).getUserId();
		if (GroupCancelInviteApi.cancelInvite(groupId, userId))
		{
			memberHandler.sendEmptyMessage(MSG_CANCEL_INVITE_SUCCESSFULLY);
		}
		else
		{
			isBusy = false;
		}
	}

	/**
	 * Returns without changes when offline. Otherwise the button, and the add-member menu item
	 * that exists only in owner mode, are disabled so the action cannot be started twice. The OK
	 * result is set before the background work so the caller receives it whenever the activity
	 * finishes.
	 */
	final void finishWithResult()
	{
		if (!CloudUtils.ensureNetworkOrToast(this))
		{
			return;
		}
		actionButton.setEnabled(false);
		if (isAlbumOwner)
		{
			getMenu().findItem(R.id.action_add_member).setEnabled(false);
		}
		Intent intent = new Intent();
		intent.putExtra("request_result_finish", true);
		setResult(Activity.RESULT_OK, intent);

		ThreadUtils.runInBackground(new SharedMemberActionRunnable(this));
	}

	/**
	 * The invite screen returns the chosen recipients as JSON. Each entry's display name becomes a
	 * title and its destination a subtitle. The subtitles are then sent as Mobile entries to
	 * batchInviteUsers on a background thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			if (requestCode == RESULT_INVITE)
			{
				ArrayList<MemberItem> invitedMembers = new ArrayList<>();
				String attendeesJson = data.getStringExtra("attendees_gson");
				List<RecipientEntry> attendees = new Gson().fromJson(attendeesJson, new SharedMemberTypeToken(this).getType());
				for (RecipientEntry attendee : attendees)
				{
					MemberItem item = new MemberItem();
					item.setTitle(attendee.getDisplayName());
					item.setSubtitle(attendee.getDestination());
					invitedMembers.add(item);
				}

				// Parsing happens first; when offline the network toast is shown and no invite is
				// sent.
				if (CloudUtils.ensureNetworkOrToast(this))
				{
					if (CloudUtils.isEmpty(invitedMembers))
					{
						LogUtil2.warning(TAG, "[batchInviteUsers] Invite member list is null.");
					}
					else
					{
						List<BatchInviteUsersResponse.Mobile> mobiles = new ArrayList<>();
						for (MemberItem member : invitedMembers) {
							BatchInviteUsersResponse.Mobile mobile = new BatchInviteUsersResponse.Mobile(member.getSubtitle(), null);
							mobiles.add(mobile);
						}
						ThreadUtils.runInBackground(new BatchInviteUsersRunnable(this, mobiles));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			LogUtil2.warning(TAG, "[onActivityResult] No data or result code error.");
		}
	}

	/**
	 * One dialog is cached in the dialog field and only built the first time. Because owner mode
	 * cannot change within one instance, the cached dialog always matches the mode: owners get the
	 * delete prompt with the album title, members get the quit prompt. The isShowing check stops a
	 * second tap from showing it twice.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.cta_save)
		{
			if (isAlbumOwner)
			{
				if (dialog == null || !dialog.isShowing())
				{
					if (dialog == null)
					{
						View layout = getLayoutInflater().inflate(R.layout.dialog_message_content, null);
						TextView textView = layout.findViewById(R.id.message);
						textView.setText(getString(R.string.alert_delete_shared_album, new Object[] {title}));

						SharedMemberDialogClickListener listener = new SharedMemberDialogClickListener(this);
						dialog = CloudDialogs.createTwoButtonDialog(this, true, layout, "", "", getString(R.string.delete_share_album), listener, getString(R.string.cancel), null);
						dialog.create();
						dialog.setCanceledOnTouchOutside(true);

						// Tinted after create(), the same order showDialog uses, so the buttons
						// exist to be coloured.
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColor);
					}
					dialog.show();
				}
			}
			else
			{
				if (dialog == null || !dialog.isShowing())
				{
					if (dialog == null)
					{
						View layout = getLayoutInflater().inflate(R.layout.dialog_message_content, null);
						TextView textView = layout.findViewById(R.id.message);
						textView.setText(R.string.alert_quit_shared_album);

						SharedMemberDismissListener listener = new SharedMemberDismissListener(this);
						dialog = CloudDialogs.createTwoButtonDialog(this, true, layout, "", "", getString(R.string.quit_share_album), listener, getString(R.string.cancel), null);
						dialog.create();
						dialog.setCanceledOnTouchOutside(true);

						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColor);
					}
					dialog.show();
				}
			}
		}
	}

	/**
	 * Only the owner gets the add-member menu; finishWithResult looks up its item only in owner
	 * mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (isAlbumOwner)
		{
			getMenuInflater().inflate(R.menu.create_share_album, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add_member)
		{
			// The slide-in animation is set right after launching so it applies to this
			// transition.
			startActivityForResultSafely(new Intent(this, AddSharedMembersActivity.class), RESULT_INVITE);
			overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_hold);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * initToolbar must run after setContentView, because it looks up emptyView and the button that
	 * are used below. The member load is posted to a background thread before the adapter exists.
	 * Its result arrives as a main-thread message, which is handled only after onCreate returns,
	 * so adapter is set by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		isAlbumOwner = intent.getBooleanExtra("is_album_owner", false);
        groupId = intent.getLongExtra("groupId", 0L);
        title = intent.getStringExtra("title");
		clientGroupId = intent.getStringExtra("clientGroupId");
        setContentView(R.layout.activity_shared_member);
		initToolbar();
		if (CloudUtils.ensureNetworkOrToast(this))
		{
			ThreadUtils.runInBackground(new SharedMemberStopRunnable(this));
		}
		adapter = new MemberAdapter(this, members);
		ListView listView = (ListView)findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		// The empty view starts hidden; ListView shows it again once the adapter reports no items.
		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		// Long-click member actions are offered only to the owner.
		if (isAlbumOwner)
		{
			listView.setOnItemLongClickListener(new SharedMemberLongClickListener(this));
		}
	}

	@Override
	protected void onResume()
	{
		isResumed = true;
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		isResumed = false;
		super.onStop();
	}

	/**
	 * Blocking. Network and database times are measured separately with elapsedRealtime, for the
	 * debug log only. On success, local albums matching clientGroupId are deleted and the handler
	 * finishes the screen. On failure nothing is posted and the screen stays open.
	 */
	final void deleteAlbum()
	{
		long startTime = SystemClock.elapsedRealtime();
		if (CloudDataModel.deleteSharedAlbum(groupId, null))
		{
			long networkTiming = SystemClock.elapsedRealtime() - startTime;
			startTime = SystemClock.elapsedRealtime();
			ShareGallerySyncManager syncManager = ShareGallerySyncManager.getInstance();
			List<String> filters = new ArrayList<>();
			filters.add(clientGroupId);
			syncManager.deleteSharedAlbums(filters);
			ShareGalleryDbManager.getInstance().removeLastAnchor(String.valueOf(groupId), 1);
			long dbTiming = SystemClock.elapsedRealtime() - startTime;

			LogUtil2.debug(TAG, "Delete album " + groupId + " cost network=" + networkTiming + "ms, database=" + dbTiming + "ms.");
			memberHandler.sendEmptyMessage(MSG_DELETE_SUCCESSFULLY);
		}
	}

	/**
	 * Blocking. Rows go into a new list that the handler swaps into members on the main thread.
	 * Owner mode drops the host row and keeps every status; member mode keeps only "joined" rows
	 * and names only the host. Example: host joined, A joined, B invited gives A and B for the
	 * owner, and host ("creator") and A for a member. An empty result leaves the list as it is and
	 * only clears isBusy.
	 */
	final void loadGroupMembers()
	{
		isBusy = true;
		List<GetCurrentGroupMembersProtocol.GetCurrentGroupMembersResult> results = GroupMembersApi.requestCurrentGroupMembers(groupId);
		if (!CloudUtils.isEmpty(results))
		{
			ArrayList<MemberItem> memberList = new ArrayList<>();
            for (GetCurrentGroupMembersProtocol.GetCurrentGroupMembersResult user : results) 
			{
                // 取得该群组信息，获得群主的昵称
                MemberItem member = new MemberItem();
                boolean isHost = (user.mIsMaster == 1);
                if (isAlbumOwner) 
				{
                    if (isHost) 
					{
                        continue;
                    }
                    // Rows with status "invalid account" show the member user id as subtitle and
                    // an empty title.
                    boolean isNormal = !(user.mStatus.equals("invalid account"));
					member.setSubtitle(isNormal ? user.mPhone : user.mMemberUserId);
                    member.setTitle(isNormal ? user.mMemberUserName : "");
                    member.setStatus(user.mStatus);
                } else {
                    if (!"joined".equals(user.mStatus))
					{
                        continue;
                    }
					member.setTitle(isHost ? user.mMemberUserName : "");
					member.setStatus(isHost ? "creator" : "");
					member.setSubtitle(user.mPhone);
                }
				// Every row gets type 0.
				member.setType(0);
				member.setUserId(user.mMemberUserId);
				memberList.add(member);
            }

		   	// isBusy stays set until the handler applies this list.
		   	memberHandler.obtainMessage(MSG_SHARED_MEMBER_DATA, memberList).sendToTarget();
		}
		else
		{
			LogUtil2.error(TAG, "[callServerGetGroupMembers] Get group members failed.");
			isBusy = false;
		}

	}

	/**
	 * Same flow as deleteAlbum, except the server call leaves the group instead of deleting it.
	 */
	final void quitAlbum()
	{
		long startTime = SystemClock.elapsedRealtime();
		if (MemberQuitGroupApi.memberQuitGroup(groupId))
		{
			long networkTiming = SystemClock.elapsedRealtime() - startTime;
			startTime = SystemClock.elapsedRealtime();
			ShareGallerySyncManager syncManager = ShareGallerySyncManager.getInstance();
			List<String> filters = new ArrayList<>();
			filters.add(clientGroupId);
			syncManager.deleteSharedAlbums(filters);
			ShareGalleryDbManager.getInstance().removeLastAnchor(String.valueOf(groupId), 1);
			long dbTiming = SystemClock.elapsedRealtime() - startTime;

			LogUtil2.debug(TAG, "Quit album " + groupId + " cost network=" + networkTiming + "ms, database=" + dbTiming + "ms.");
			memberHandler.sendEmptyMessage(MSG_QUIT_SUCCESSFULLY);
		}
	}

	/**
	 * Each of these four wrappers shows the network toast and returns when offline; otherwise it
	 * hands its runnable to a background thread.
	 */
	final void reloadMembers()
	{
		if (!CloudUtils.ensureNetworkOrToast(this))
		{
			return;
		}

		ThreadUtils.runInBackground(new SharedMemberStateRunnable(this));
	}

	final void refreshAlbumInfo()
	{
		if (!CloudUtils.ensureNetworkOrToast(this))
		{
			return;
		}
		ThreadUtils.runInBackground(new SharedMemberRefreshRunnable(this));
	}

	final void refreshMemberList()
	{
		if (!CloudUtils.ensureNetworkOrToast(this))
		{
			return;
		}
		ThreadUtils.runInBackground(new SharedMemberLoadRunnable(this));
	}

	final void refreshInviteState()
	{
		if (!CloudUtils.ensureNetworkOrToast(this))
		{
			return;
		}
		ThreadUtils.runInBackground(new SharedMemberUpdateRunnable(this));
	}

	/**
	 * Three-button dialog; the positive and neutral buttons share one listener, which receives the
	 * clicked button id.
	 */
	final void showDeleteAlbumDialog()
	{
       	SharedMemberUnshareListener unshareListener = new SharedMemberUnshareListener(this);
		NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
		builder.setDialogType(3);
		builder.setPositiveButton(R.string.reinvite, unshareListener);
		builder.setNeutralButton(R.string.delete_share_album, unshareListener);
        builder.setNegativeButton(R.string.cancel, new SharedMemberIgnoreListener(this));
        builder.P.mForceDismiss = true;
        showDialog(builder.create());
	}

	/**
	 * Same layout as showDeleteAlbumDialog: the reinvite and cancel-invite buttons share
	 * quitListener.
	 */
	final void showQuitAlbumDialog()
	{
       	SharedMemberQuitListener quitListener = new SharedMemberQuitListener(this);
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        builder.setDialogType(3);
        builder.setPositiveButton(R.string.reinvite, quitListener);
        builder.setNeutralButton(R.string.cancel_invite, quitListener);
        builder.setNegativeButton(R.string.cancel, new QuitAlbumCancelListener(this));
        builder.P.mForceDismiss = true;
        showDialog(builder.create());
	}

	/**
	 * Two-button confirm with only neutral and negative buttons; showDialog skips tinting the
	 * absent positive button.
	 */
	final void showRemoveMemberDialog()
	{
		NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        builder.setDialogType(2);
        builder.setNeutralButton(R.string.delete_share_album, new SharedMemberDialogListener(this));
        builder.setNegativeButton(R.string.cancel, new NoopSharedMemberDialogListener(this));
        builder.P.mForceDismiss = true;
        showDialog(builder.create());
	}

	/**
	 * Confirms the ownership transfer; the neutral button's listener drives the transfer.
	 */
	final void showTransferOwnerDialog()
	{
		NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        builder.setDialogType(2);
        builder.setNeutralButton(R.string.to_be_group_owner, new SharedMemberConfirmClickListener(this));
        builder.setNegativeButton(R.string.cancel, new TransferOwnerCancelListener(this));
        builder.P.mForceDismiss = true;
        showDialog(builder.create());
	}

	/**
	 * Runs inside onCreate after isAlbumOwner is read, since the button text depends on it.
	 */
	@Override
	public void initToolbar()
	{
		super.initToolbar();
		emptyView = findViewById(R.id.empty_view);
		actionButton = findViewById(R.id.cta_save);
		actionButton.setOnClickListener(this);
		actionButton.setText(isAlbumOwner ? R.string.delete_shared_album : R.string.quit_shared_album);
	}

	/**
	 * Creates the dialog before tinting so its buttons exist. -1, -2 and -3 are DialogInterface's
	 * positive, negative and neutral button ids.
	 */
	private void showDialog(NearAlertDialog alertDialog) 
	{
        if (alertDialog == null)
		{
            return;
        }
        alertDialog.create();
        tintDialogButton(alertDialog, -1);
        tintDialogButton(alertDialog, -2);
        tintDialogButton(alertDialog, -3);
        alertDialog.show();
    }

    private void tintDialogButton(NearAlertDialog alertDialog, int buttonType) 
	{
        Button button = alertDialog.getButton(buttonType);
        if (button != null) 
		{
            button.setTextColor(primaryColor);
        }
    }

	/**
	 * Blocking network call. The request carries the timestamp parsed from the "OCLOUD-TIMESTAMP"
	 * header and a sign computed over the request. The body is parsed only for a successful HTTP
	 * status, and the HTTP response is always closed in finally. A CloudException is logged and
	 * leaves response null, so nothing further happens.
	 */
	void batchInviteUsers(List<BatchInviteUsersResponse.Mobile> mobiles)
	{
		try
		{
			long groupId = this.groupId;
			LogUtil2.debug(TAG, "batchInviteUsers.");
			CommonGalleryResponse response = null;
			if (groupId > 0L && mobiles != null && !mobiles.isEmpty())
			{
				HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
				String url = DefaultURLFactory.getInstance().get(61, 0, "album_share");
				BatchInviteUsersResponse.BatchInviteUsersRequest request = new BatchInviteUsersResponse.BatchInviteUsersRequest(
						Long.parseLong(headers.get("OCLOUD-TIMESTAMP")), mobiles, groupId);
				request.setSign(SignUtil.computeSign(request));
				Response httpResponse = null;
				try
				{
					httpResponse = HttpClientHelper.getInstance().post(headers, url, request.toString());
					if (httpResponse != null && httpResponse.isSuccessful())
					{
						response = CloudUtils.parseResponse(httpResponse, BatchInviteUsersResponse.class);
					}
				}
				catch (CloudException e)
				{
					LogUtil2.error(TAG, "batchInviteUsers() failed. error = " + e.getMessage());
				}
				finally
				{
					CloudUtils.closeQuietly(httpResponse);
				}
			}
			else
			{
				LogUtil2.error(TAG, "batchInviteUsers failed. groupId = " + groupId + " or mobile list is empty.");
			}

			if (response != null)
			{
				if (response.isSuccessful())
				{
					List<BatchInviteUsersResponse.BatchInviteUsersResult> results = (List<BatchInviteUsersResponse.BatchInviteUsersResult>) response.getData();
					if (!CloudUtils.isEmpty(results))
					{
						// invitedCount counts results with isSuccess set and isValid clear;
						// ownIncluded becomes 1 if any result is the user's own number.
						int invitedCount = 0;
						int ownIncluded = 0;
						for (BatchInviteUsersResponse.BatchInviteUsersResult result : results)
						{
							if (result.isSuccess && !result.isValid)
							{
								invitedCount++;
							}
							if (result.isOwn)
							{
								ownIncluded = 1;
							}
						}
						// Example: 3 results, two counted as invited and one own, give
						// invitedCount 2, ownIncluded 1 and validCount 0.
						int validCount = results.size() - invitedCount - ownIncluded;
						memberHandler.obtainMessage(MSG_ALBUM_DATA_NUM, invitedCount, ownIncluded).sendToTarget();
						// Runs on this same thread, so the refreshed list is posted after the
						// count message.
						loadGroupMembers();
						// No statistics when the only invited number is the user's own
						if (ownIncluded == 0 || results.size() != 1)
						{
							Map<String, String> stats = new HashMap<>();
							stats.put("invite_total_num", String.valueOf(results.size()));
							stats.put("invite_valid_num", String.valueOf(validCount));
							CloudUtils.reportCommonEvent("share_album_invite_members", stats);
						}
					}
				}
				else if (response.getErrCode() == 5502)
				{
					// Error code 5502 shows the same group_members_full toast as
					// reinviteSelectedMember.
					memberHandler.obtainMessage(MSG_ALBUM_MEMBERS_COUNT, R.string.group_members_full, 0).sendToTarget();
				}
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows checked exceptions unchanged
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns false and shows a wait toast while isBusy is set; isBusy is cleared when the
	 * handler applies a list load or a removal, or when the request fails.
	 */
	boolean checkNotBusy()
	{
		if (isBusy)
		{
			showToast(R.string.please_wait);
			return false;
		}
		return true;
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
	 * clause; the cast is erased at runtime and the original throwable propagates. The
	 * RuntimeException return type lets callers write "throw sneakyThrow(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	// 界面的消息响应Handle
	 private static class MemberHandler extends Handler
	 {
		WeakReference<SharedMemberActivity> activityRef;

		MemberHandler(SharedMemberActivity sharedMemberActivity, SharedMemberLongClickListener sharedMemberLongClickListener)
		{
			activityRef = new WeakReference<>(sharedMemberActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SharedMemberActivity activity = activityRef.get();
			if (activity == null)
			{
				return;
			}
			switch (msg.what)
			{
				case MSG_ALBUM_MEMBERS_COUNT:
				{
					// arg1 is a string resource id; 0 means no toast.
					int remain = msg.arg1;
					if (remain != 0)
					{
						activity.showToast(remain);
					}
					break;
				}
				case MSG_ALBUM_DATA_NUM:
				{
					// Notifies only when the screen is not in the foreground and at least one
					// number was counted as invited. Tapping the notification reopens this screen
					// in owner mode for the same group.
					if (!activity.isResumed && msg.arg1 > 0)
					{
						Context context = activity.getThisActivity();
						int number = msg.arg1;
						String albumName = activity.title;
						long groupId = activity.groupId;
						String clientGroupId = activity.clientGroupId;
						// The count is both the plural selector and the first format argument, and
						// the album title is the second. For example, 2 picks the plural form for
						// 2 and fills in 2 and the title.
						String contentText = context.getResources().getQuantityString(R.plurals.new_share_album_view_member, number, number, albumName);
						NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						Intent intent = new Intent(context, SharedMemberActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("groupId", groupId);
						intent.putExtra("is_album_owner", true);
						intent.putExtra("enter_from", "push#01push_id");
						intent.putExtra("title", albumName);
						intent.putExtra("clientGroupId", clientGroupId);
						// FLAG_UPDATE_CURRENT with request code 0 makes a later notification
						// replace the extras of an earlier pending intent.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification.Builder builder = new Notification.Builder(context).
								setContentTitle(context.getString(R.string.share_title)).
								setContentText(contentText).
								setShowWhen(true).
								setAutoCancel(true).
								setContentIntent(pendingIntent).
								setWhen(System.currentTimeMillis()).
								setDefaults(Notification.DEFAULT_SOUND).
								setSmallIcon(R.drawable.ic_notify_cloud);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							// Android 8.0 and later need a channel id for a notification to be
							// posted.
							builder.setChannelId("CHANNEL_ID_TIPS");
						}
						Notification notification = builder.build();
						notification.flags |= Notification.FLAG_SHOW_LIGHTS;
						// The fixed id makes repeated invites replace one notification instead of
						// stacking.
						manager.notify(104, notification);
					}
					// arg2 is 1 when one of the numbers was the user's own; that case shows the
					// quit_group_failed string.
					if (msg.arg2 == 1)
					{
						activity.showToast(R.string.quit_group_failed);
					}
					break;
				}
				case MSG_SHARED_MEMBER_DATA:
				{
					// Cleared and refilled in place because the adapter holds this same list
					// object.
					activity.members.clear();
					activity.members.addAll((ArrayList<MemberItem>)msg.obj);
					activity.adapter.notifyDataSetChanged();
					activity.isBusy = false;
					break;
				}
				case MSG_DELETE_SUCCESSFULLY:
				case MSG_QUIT_SUCCESSFULLY:
				{
					activity.finish();
					break;
				}
				case MSG_INVITE_MEMBER_SUCCESSFULLY:
				{
					activity.adapter.notifyDataSetChanged();
					activity.showToast(R.string.invite_success);
					break;
				}
				case MSG_USER_QUIT_SUCCESSFULLY:
				{
					// The current user is no longer the owner, so the screen is rebuilt in member mode.
					activity.getIntent().putExtra("is_album_owner", false);
					activity.recreate();
					break;
				}
				case MSG_CANCEL_INVITE_SUCCESSFULLY:
				case MSG_USER_DELETE_SUCCESSFULLY:
				{
					List<MemberItem> ls = activity.members;
					// Removes the row at selectedPosition only when it is still in range; an
					// out-of-range index is logged instead. Either way, the adapter is refreshed
					// and isBusy is cleared.
					if (activity.selectedPosition < ls.size())
					{
						ls.remove(activity.selectedPosition);
					}
					else
					{
						LogUtil2.error(TAG, "[removeSelectedMember] Invalid user position=" + activity.selectedPosition);
					}
					activity.adapter.notifyDataSetChanged();
					activity.isBusy = false;
					break;
				}
				default:
					break;
			}
		}
	}
}
