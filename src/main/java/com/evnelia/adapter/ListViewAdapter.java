/*
 * Drives a list of ringtone rows, each with a title, a settings icon, and one icon that either
 * downloads the clip or toggles its playback. getView stores the row position and the item's
 * downloaded flag in that icon's tag as "position#downloaded". onClick parses this tag to choose
 * between playing through the shared Mp3Player and starting a DownloadMusicfromInternet task. The
 * settings icon checks that the file exists, then shows a QuickAction menu whose choices call
 * saveas to make the file the default ringtone, alarm or notification sound. On Android Q and
 * above files are looked up in MediaStore by display name; below Q they are looked up by a path on
 * external storage.
 */
package com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Utility.Utils;
import com.database.DBHelper;
import com.pojo.RingtoneDetails;
import com.quickaction.ActionItem;
import com.quickaction.QuickAction;
import com.ringtones.Mp3Player;
import com.ringtones.R;
import com.ringtones.RingtoneList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

public class ListViewAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	/**
	 * Built once in the constructor and shared by every row; items are added as ringtone, alarm,
	 * notification, so menu positions 0, 1 and 2 match them in that order.
	 */
	QuickAction quickAction;
	ActionItem ringtoneItem, alarmItem, notificationItem;
	/**
	 * Passed to each ActionItem, but the menu listener branches on the clicked position rather
	 * than on these ids.
	 */
	private static final int ID_SET_RINGTONE = 1;
	private static final int ID_SET_ALARM = 2;
	private static final int ID_NOTIFICATION = 3;
	private static final int ID_RATING = 4;
	private Context context;
	private ArrayList<RingtoneDetails> ringtoneItems;
	private ProgressDialog prgDialog;

	/**
	 * Static, so it is shared by all adapter instances. It holds the icon of the row most recently
	 * started, so that icon can be switched back to "play" when a different row starts.
	 */
	public static ImageView prePlayedIV;
	/**
	 * Row whose settings icon was tapped last. The menu listener reads it because the QuickAction
	 * callback only carries the menu position, not the list row.
	 */
	int currentSelectedIndex = 0;
	/**
	 * Row last started playing; its played flag is cleared at the start of every play/download
	 * tap.
	 */
	int currentIndex = 0;
	/**
	 * True while no download is running. It is cleared just before a task starts and set again in
	 * onPostExecute, allowing one download at a time.
	 */
	boolean flagForMultipleDownload = true;

	/**
	 * setQuickAction runs here, so the menu and its listener exist before any row can show it.
	 */
	public ListViewAdapter(Context context,
			ArrayList<RingtoneDetails> ringtoneItems) {
		this.context = context;
		this.ringtoneItems = ringtoneItems;
		setQuickAction();
	}

	@Override
	public int getCount() {
		return ringtoneItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ringtoneItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row reuses its ViewHolderItem from the view tag instead of calling findViewById
	 * again. The icon is "pause" for a downloaded, playing item, "play" for a downloaded idle
	 * item, and a cloud otherwise.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolderItem viewHolder = null;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout's root layout params are not applied against
			// the list.
			view = mInflater.inflate(R.layout.ringtone_list_item, null);

			viewHolder = new ViewHolderItem();

			viewHolder.txtTitle = view.findViewById(R.id.title);
			viewHolder.imgSetting = view
					.findViewById(R.id.imgSetting);
			viewHolder.imgDownloadPlayPause = view
					.findViewById(R.id.imgDownloadPlayPause);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) view.getTag();
		}
		viewHolder.txtTitle.setText(ringtoneItems.get(position)
				.getRingtoneTitle());

		viewHolder.txtTitle.setTextColor(Color.WHITE);

		if (ringtoneItems.get(position).isDownloaded()) {
			if (ringtoneItems.get(position).isPlayed()) {
				viewHolder.imgDownloadPlayPause
						.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
			} else {
				viewHolder.imgDownloadPlayPause
						.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
			}
			// The tag encodes both facts onClick needs. For example, row 3 that is already
			// downloaded gets "3#true".
			viewHolder.imgDownloadPlayPause.setTag(position + "#"
					+ ringtoneItems.get(position).isDownloaded());
		} else {
			viewHolder.imgDownloadPlayPause
					.setImageResource(R.drawable.ic_cloud_download_white_24dp);
			viewHolder.imgDownloadPlayPause.setTag(position + "#"
					+ ringtoneItems.get(position).isDownloaded());
		}
		// The settings icon carries a plain Integer position, unlike the play icon's
		// "position#flag" String, so onClick reads the two tags differently.
		viewHolder.imgSetting.setTag(position);
		// Both icons share this adapter as listener; onClick tells them apart by view id.
		viewHolder.imgSetting.setOnClickListener(this);
		viewHolder.imgDownloadPlayPause.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		RingtoneDetails ringDetails = null;
		switch (v.getId()) {

		case R.id.imgDownloadPlayPause:
			ImageView imgV = (ImageView) v;
			// Seeds the reference on the very first tap so the later comparison with the tapped
			// icon has something to compare against.
			if (prePlayedIV == null) {
				prePlayedIV = imgV;
			}

			// Clears the played flag of the previously played row before handling the new tap, so
			// a rebind does not draw "pause" on it.
			ringDetails = ringtoneItems.get(currentIndex);
			ringDetails.setPlayed(false);
			ringtoneItems.set(currentIndex, ringDetails);

			// The part after '#' decides the branch. "5#false" leads to the download path;
			// "5#true" leads to playback.
			boolean isDownloaded = Boolean.parseBoolean(((String) v.getTag())
					.split("#")[1]);
			if (isDownloaded) {// play file
				// currentIndex changes only for downloaded rows, since only those can start
				// playing.
				currentIndex = Integer.parseInt(v.getTag().toString()
						.split("#")[0]);
				// Another row's icon was last marked as playing, so it is reset to "play" before
				// this row is handled.
				if (!imgV.equals(prePlayedIV)) {
					prePlayedIV
							.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				}

				// The icon currently shown tells the state. "pause" means this row is playing, so
				// the tap stops the shared player and shows "play" again.
				if (checkImageResource(
						context,
						imgV,
						com.ringtones.R.drawable.ic_pause_circle_outline_white_48dp)) {
					try {
						Mp3Player.getInstance().reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
					imgV.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				}

				else if (checkImageResource(
						context,
						imgV,
						com.ringtones.R.drawable.ic_play_circle_outline_white_48dp)) {
					// Starting playback: the row is flagged as played so a rebind shows "pause",
					// and this icon becomes the one to reset later.
					ringDetails = ringtoneItems.get(Integer.parseInt(v
							.getTag().toString().split("#")[0]));
					ringDetails.setPlayed(true);
					ringtoneItems
							.set(Integer.parseInt(v.getTag().toString()
									.split("#")[0]), ringDetails);
					prePlayedIV = imgV;
					playMusic(v);
				}

			} else {// download the file

				// Three checks run in order: network present, data connection present, no download
				// already running. Each failed check shows its own alert and starts nothing.
				if (Utils.isNetworkAvailable(context)) {
					if (Utils.isDataConnectionAvailable(context)) {
						if (flagForMultipleDownload) {
							// Cleared before execute so that a second tap while this task runs
							// reaches the "multiple download" alert.
							flagForMultipleDownload = false;
							// The address is built from the item's type and raw file name. The
							// task receives the tapped view so it can recover the row from its
							// tag.
							new DownloadMusicfromInternet(v)
							.execute("https://ringtones.example/AndroidApps/Ringtone/raw/"
									+ ringtoneItems
											.get(Integer.parseInt(v.getTag()
													.toString().split("#")[0]))
											.getType()
									+ "/"
									+ ringtoneItems
											.get(Integer.parseInt(v.getTag()
													.toString().split("#")[0]))
											.getRawfileName());
						} else {
							Utils.showAlertOK(context, "Multiple Download Alert!",
									"Multiple download not allowed in this version.");
						}
					} else {
						Utils.showAlertOK(context, "Network Data Alert!",
								"Please check network data connection.");
					}
				} else {
					Utils.showAlertOK(context, "Network Alert!",
							"Please check network connection.");
				}
			}
			break;
		case R.id.imgSetting:

			// The Integer tag set in getView is the list position of the tapped row.
			int id = (Integer) v.getTag();
			currentSelectedIndex = id;
			// On Q and above, MediaStore audio is searched for a display name equal to the item id
			// followed by Utils.getExt of its raw file name. This is the same name doInBackground
			// gives the downloaded file.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				String filepath = null;
				final String projection[] = new String[] {
						android.provider.BaseColumns._ID,
						MediaStore.MediaColumns.DISPLAY_NAME,
						MediaStore.MediaColumns.DATA, };
				String selection = MediaStore.MediaColumns.DISPLAY_NAME
						+ " =? ";
				String[] selectionArgs = { ringtoneItems.get(id).getId()
						+ Utils.getExt(ringtoneItems.get(id).getRawfileName()) };

				Cursor cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selection, selectionArgs, null);

				if (null != cursor && cursor.moveToFirst()) {
					// When several rows match, the last row's DATA path is the one kept.
					do {
						filepath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					} while (cursor.moveToNext());
				}
				cursor.close();

				// The menu opens only if MediaStore returned a path; otherwise the user is told to
				// download first.
				if (filepath != null) {
					quickAction.show(v);
				} else {
					Utils.showAlertOK(
							context,
							"Alert!",
							"No file found for set default ringtone. First download then try setting options.");
				}
			} else {
				// Below Q, the expected file path is the external storage root, the app folder and
				// the same id-plus-extension name. The file's existence decides whether the menu
				// opens.
				String filepath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/com.banjoRingtones2019/"
						+ ringtoneItems.get(id).getId()
						+ Utils.getExt(ringtoneItems.get(id).getRawfileName());
				File file = new File(filepath);
				if (file.exists()) {
					quickAction.show(v);
				} else {
					Utils.showAlertOK(
							context,
							"Alert!",
							"No file found for set default ringtone. First download then try setting options.");
				}
			}

			break;
		}

	}

	/**
	 * Releases the shared player only when it reports playing; any exception is printed and
	 * swallowed.
	 */
	private void refreshMedia() {
		try {
			if (Mp3Player.getInstance().isPlaying()) {
				Mp3Player.getInstance().release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds three menu items with icons loaded through the application context.
	 */
	private void setQuickAction() {
		ringtoneItem = new ActionItem(ID_SET_RINGTONE, "Set Default Ringtone",
				context.getApplicationContext().getResources()
						.getDrawable(R.drawable.ic_call_white_48dp));
		alarmItem = new ActionItem(ID_SET_ALARM, "Set Default Alarm", context
				.getApplicationContext().getResources()
				.getDrawable(R.drawable.ic_alarm_white_48dp));
		notificationItem = new ActionItem(ID_NOTIFICATION,
				"Set Default Notification",
				context.getApplicationContext().getResources()
						.getDrawable(R.drawable.ic_notifications_white_48dp));

		// The menu is created with the application context, and the items are added in the order
		// the click positions rely on.
		quickAction = new QuickAction(context.getApplicationContext(), 1);
		quickAction.addActionItem(ringtoneItem);
		quickAction.addActionItem(alarmItem);
		quickAction.addActionItem(notificationItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// saveas returns true only when the default sound was actually set. The
						// success toast is skipped when the settings permission screen was opened
						// instead.
						if (pos == 0) { // set ringtone
							try {
								if (saveas(currentSelectedIndex, pos))
									Toast.makeText(context,
											"The Song is set as Ringtone!",
											Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (pos == 1) { // set alarm
							try {
								if (saveas(currentSelectedIndex, pos))
									Toast.makeText(context,
											"The Song is set as Alarm!",
											Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (pos == 2) { // set notification
							try {
								if (saveas(currentSelectedIndex, pos))
									Toast.makeText(
											context,
											"The Song is set as Notification!",
											Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (pos == 3) {// rating like
							try {
								Intent i = new Intent(
										"android.intent.action.VIEW",
										Uri.parse("https://play.google.com/store/apps/details?id=com.threeDSoundRingtoness2019"));
								context.getApplicationContext().startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

		// Dismissing the menu needs no action here.
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * Shows "pause" at once, then resolves a URI to the file. On Q and above the URI is parsed
	 * from the MediaStore DATA path; below Q it is parsed from the built storage path. The clip is
	 * then played on the shared Mp3Player.
	 */
	protected void playMusic(View v) {
		Uri myUri = null;
		final ImageView imgPlayedPause = (ImageView) v;
		imgPlayedPause
				.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String filepath = null;
			final String projection[] = new String[] {
					android.provider.BaseColumns._ID,
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.DATA, };
			String selection = MediaStore.MediaColumns.DISPLAY_NAME + " =? ";
			// The display name is looked up with the same id-plus-extension rule used when the
			// file was downloaded.
			String[] selectionArgs = {
					ringtoneItems.get(
							Integer.parseInt(v.getTag().toString().split("#")[0]))
							.getId()
							+ Utils.getExt(ringtoneItems.get(
									Integer.parseInt(v.getTag().toString()
											.split("#")[0])).getRawfileName()) };

			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, null);

			if (null != cursor && cursor.moveToFirst()) {
				// When several rows match, the last row's DATA path is used.
				do {
					filepath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				} while (cursor.moveToNext());
			}

			cursor.close();
			if (filepath != null) {
				myUri = Uri.parse(filepath);
			}
		} else {
			String filepath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/com.banjoRingtones2019/"
					+ ringtoneItems
							.get(Integer.parseInt(v.getTag().toString()
									.split("#")[0])).getId()
					+ Utils.getExt(ringtoneItems.get(
							Integer.parseInt(v.getTag().toString()
									.split("#")[0])).getRawfileName());
			myUri = Uri.parse(filepath);
		}

		try {
			// Order matters for MediaPlayer. reset returns it to idle so a new data source is
			// allowed even mid-playback. Audio attributes must be set before prepare, and prepare
			// must finish before start.
			Mp3Player.getInstance().reset();
			Mp3Player
					.getInstance()
					.setAudioAttributes(
							new AudioAttributes.Builder()
									.setContentType(
											AudioAttributes.CONTENT_TYPE_MUSIC)
									.setUsage(AudioAttributes.USAGE_MEDIA)
									.build());
			Mp3Player.getInstance().setDataSource(context, myUri);
			Mp3Player.getInstance().prepare();
			Mp3Player.getInstance().start();
			// On completion the row icon goes back to "play" and the player is reset, ready for
			// the next clip.
			Mp3Player.getInstance().setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							imgPlayedPause
									.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
							Toast.makeText(context,
									"Music completed playing",
									Toast.LENGTH_LONG).show();
							mp.reset();
						}
					});

		} catch (IllegalArgumentException e) {
			Toast.makeText(context, "You might not set the URI correctly!",
					Toast.LENGTH_LONG).show();
		} catch (SecurityException e) {
			Toast.makeText(context, "URI cannot be accessed, permissed needed",
					Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			Toast.makeText(context, "Media Player is not in correct state",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// An IOException while loading is treated as a damaged file. Its MediaStore entry is
			// removed by display name, and if any row was deleted the hosting RingtoneList
			// rebuilds its drawer and shows the first category. This path needs context to be a
			// RingtoneList.
			int deleted = Utils
					.deleteCrupFileFromContentProvider(
							context,
							ringtoneItems
									.get(Integer.parseInt(v.getTag().toString()
											.split("#")[0]))
									.getId()
									+ Utils.getExt(ringtoneItems.get(
											Integer.parseInt(v.getTag()
													.toString().split("#")[0]))
											.getRawfileName()));
			if (deleted > 0) {
				DBHelper dbhelper = new DBHelper(context);

				((RingtoneList) context)
						.setNavDrawerItems();
				((RingtoneList) context).displayView(
						dbhelper.getFirstCategory(), 0);
			}
			Toast.makeText(context, "IO Error occured", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Below Android M the sound is set directly. From M on, Settings.System.canWrite must allow
	 * writing system settings. Without it, the system screen for granting that permission opens
	 * and false is returned, so the caller shows no success toast.
	 */
	public boolean saveas(int id, int pos) {
		if (!hasMarshmallow()) {
			setActualRingtone(context, id, pos);
			return true;
		} else if (hasMarshmallow() && canEditSystemSettings(context)) {
			setActualRingtone(context, id, pos);
			return true;
		} else if (hasMarshmallow() && !canEditSystemSettings(context)) {
			startManageWriteSettingsActivity(context);
			Toast.makeText(
					context,
					"Please allow app to edit settings so your ringtone can be updated",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}

	/*
	 * Inserting ringtone in Android Device
	 */
	private void setActualRingtone(Context context, int id, int pos) {
		// On Q and above the content URI comes from the _ID of the MediaStore row found by display
		// name. Below Q the file is scanned, any old row for its path is deleted, and a new row is
		// inserted, whose URI is used instead.
		Uri myUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			final String projection[] = new String[] {
					android.provider.BaseColumns._ID,
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.DATA, };
			String selection = MediaStore.MediaColumns.DISPLAY_NAME + " =? ";
			String[] selectionArgs = { ringtoneItems.get(id).getId()
					+ Utils.getExt(ringtoneItems.get(id).getRawfileName()) };

			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, null);

			if (null != cursor && cursor.moveToFirst()) {
				do {
					// Each matching row overwrites the URI, so the last match wins.
					int contentUrikey = cursor
							.getColumnIndexOrThrow(android.provider.BaseColumns._ID);
					myUri = ContentUris
							.withAppendedId(
									android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									cursor.getLong(contentUrikey));
				} while (cursor.moveToNext());
			}

			cursor.close();
		} else {
			String filepath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/com.banjoRingtones2019/"
					+ ringtoneItems.get(id).getId()
					+ Utils.getExt(ringtoneItems.get(id).getRawfileName());
			File k = new File(filepath);
			try {
				// Asks the media scanner to pick up the file at its absolute path.
				context.getApplicationContext().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://" + k)));
				// Insert it into the database
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE,
						ringtoneItems.get(id).getRingtoneTitle());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.Audio.AudioColumns.ARTIST, "sampletones");
				values.put(MediaStore.MediaColumns.SIZE, k.length());
				// The single row is flagged as ringtone, notification, alarm and music together,
				// so the same entry serves all three menu choices.
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

				Uri uri = MediaStore.Audio.Media.getContentUriForPath(k
						.getAbsolutePath());
				// Deleting any existing row for the same DATA path before inserting keeps repeated
				// taps from stacking duplicate entries.
				context.getApplicationContext()
						.getContentResolver()
						.delete(uri,
								MediaStore.MediaColumns.DATA + "=?",
								new String[] { k.getAbsolutePath() });

				// insert returns the URI of the new row, which becomes the default sound below.
				myUri = context.getApplicationContext().getContentResolver()
						.insert(uri, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// pos follows the menu order: 0 sets the ringtone, 1 the alarm and 2 the notification
			// sound; any other value sets nothing.
			if (pos == 1) {
				RingtoneManager.setActualDefaultRingtoneUri(context
						.getApplicationContext(), RingtoneManager.TYPE_ALARM, myUri);
			} else if (pos == 2) {
				RingtoneManager
						.setActualDefaultRingtoneUri(context
								.getApplicationContext(),
								RingtoneManager.TYPE_NOTIFICATION, myUri);
			} else if (pos == 0) {
				RingtoneManager.setActualDefaultRingtoneUri(context
						.getApplicationContext(),
						RingtoneManager.TYPE_RINGTONE, myUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if the image view currently shows the given drawable
	 * resource, compared by its constant state.
	 */
	public static boolean checkImageResource(Context context, ImageView iv,
			int resId) {
		boolean result = false;

		// Comparing ConstantState works because drawables loaded from the same resource share one
		// constant state. With a null context, view or drawable the result stays false.
		if (context != null && iv != null && iv.getDrawable() != null) {
			Drawable.ConstantState constantState = context.getResources()
					.getDrawable(resId, context.getTheme()).getConstantState();
			if (iv.getDrawable().getConstantState() == constantState) {
				result = true;
			}
		}

		return result;
	}

	private static void startManageWriteSettingsActivity(Context ctx) {
		// Opens the system screen where the user grants this package permission to modify system
		// settings.
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:"
				+ ctx.getApplicationContext().getPackageName()));
		// NEW_TASK lets the screen start even when ctx is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private static boolean hasMarshmallow() {
		// API level 23, where runtime permissions and the write-settings check begin.
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
	}

	private static boolean canEditSystemSettings(Context ctx) {
		// canWrite exists only from API 23, and saveas calls this only after hasMarshmallow is
		// true.
		return (Settings.System.canWrite(ctx.getApplicationContext()));
	}

	/**
	 * Downloads one clip off the UI thread. The argument is the address, progress is reported as
	 * percentage strings, and the result is true on success. The tapped view is kept so every step
	 * can recover the row from its "position#flag" tag.
	 */
	class DownloadMusicfromInternet extends AsyncTask<String, String, Boolean> {
		View v;

		public DownloadMusicfromInternet(View v) {
			this.v = v;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The title shows "ringtone title - size". The dialog is horizontal with a range of 0
			// to 100, and it cannot be cancelled, so it stays up until onPostExecute dismisses it.
			prgDialog = new ProgressDialog(context);
			prgDialog
					.setTitle(ringtoneItems.get(
							Integer.parseInt(v.getTag().toString().split("#")[0]))
							.getRingtoneTitle()
							+ " - "
							+ ringtoneItems.get(
									Integer.parseInt(v.getTag().toString()
											.split("#")[0])).getSize());
			prgDialog.setMessage("Downloading file. Please wait...");
			prgDialog.setIndeterminate(false);
			prgDialog.setMax(100);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected Boolean doInBackground(String... f_url) {
			int count;
			try {
				// The first connection supplies the content length for the percentage; the bytes
				// are then read through a separate url.openStream with a 10 KB buffer.
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						10240);

				// Output stream
				OutputStream output;
				// On Q and above, a MediaStore audio row named id plus extension is created under
				// Music in the app folder, and the bytes are written through the resolver's stream
				// for that row. Later lookups search for exactly this display name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					ContentResolver resolver = context.getContentResolver();
					ContentValues contentValues = new ContentValues();
					contentValues
							.put(MediaStore.MediaColumns.DISPLAY_NAME,
									ringtoneItems
											.get(Integer
													.parseInt(v.getTag()
															.toString()
															.split("#")[0]))
											.getId()
											+ Utils.getExt(ringtoneItems.get(
													Integer.parseInt(v.getTag()
															.toString()
															.split("#")[0]))
													.getRawfileName()));
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE,
							"audio/mp3");
					contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
							Environment.DIRECTORY_MUSIC + File.separator
									+ "com.banjoRingtones2019");
					Uri audioUri = resolver.insert(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							contentValues);
					output = resolver.openOutputStream(Objects
							.requireNonNull(audioUri));

					// total is a long, so total * 100 does not overflow on large files. For
					// example, 51200 of 204800 bytes reports 25.
					long total = 0;
					byte data[] = new byte[1024];
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
				} else {
					// Below Q the app folder is created on first use. A .nomedia file is placed in
					// it then, so the media scanner skips the folder.
					File direct = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/com.banjoRingtones2019");
					File nomedia = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/com.banjoRingtones2019", ".nomedia");
					if (!direct.exists()) {
						direct.mkdir();
						if (!nomedia.exists()) {
							try {
								nomedia.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// The output name uses the same id-plus-extension rule that onClick and
					// playMusic later look for.
					output = new FileOutputStream(
							direct
									+ "/"
									+ ringtoneItems.get(
											Integer.parseInt(v.getTag()
													.toString().split("#")[0]))
											.getId()
									+ Utils.getExt(ringtoneItems.get(
											Integer.parseInt(v.getTag()
													.toString().split("#")[0]))
											.getRawfileName()));
					long total = 0;
					byte data[] = new byte[1024];
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				return true;
			} catch (Exception e) {
				// Any failure logs the message and returns false, so onPostExecute leaves the item
				// marked as not downloaded.
				Log.e("Error: ", String.valueOf(e.getMessage()));
				return false;
			}

		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			prgDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task dismiss the dialog and mark the
		 * item as downloaded
		 * **/
		@Override
		protected void onPostExecute(Boolean bool) {
			// Downloads are re-enabled and the dialog closed whatever the outcome.
			flagForMultipleDownload = true;
			if (prgDialog != null) {
				prgDialog.dismiss();
			}
			prgDialog = null;
			// On success the item is marked downloaded and shows "play". Its tag is rewritten, for
			// example from "3#false" to "3#true", so the next tap plays the clip instead of
			// downloading it again.
			if (bool) {

				RingtoneDetails ringDetails = ringtoneItems.get(Integer
						.parseInt(v.getTag().toString().split("#")[0]));
				ringDetails.setDownloaded(bool);
				ringtoneItems
						.set(Integer.parseInt(v.getTag().toString()
								.split("#")[0]), ringDetails);

				((ImageView) v)
						.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				v.setTag(v.getTag().toString().split("#")[0] + "#" + bool);

				Toast.makeText(context, "Download completed", Toast.LENGTH_LONG)
						.show();

			}

		}
	}

	/**
	 * Holds a row's views in its tag so getView can rebind a recycled row without searching the
	 * layout.
	 */
	static class ViewHolderItem {
		TextView txtTitle;
		ImageView imgDownloadPlayPause;
		ImageView imgSetting;
	}

}
