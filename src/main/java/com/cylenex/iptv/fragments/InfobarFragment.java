/*
 * Fills the channel infobar for the channel currently selected in appState. It shows the number,
 * language and category, name, logo, the clocks in the default time zone, and the programme now on
 * air. updateChannelInfo is the entry point and ends with loadEpgs. loadEpgs looks up the
 * channel's EPG list in the shared cache by its EPG id and, when nothing is cached, requests it
 * and handles the answer in a callback. findCurrentEpg picks the airing entry, and showEpgDetails
 * writes it to the three text views.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.epg.Epg;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class InfobarFragment extends BaseFragment {

  @BindView(R.id.infobar_channel_logo)
  ImageView infobarChannelLogo;
  @BindView(R.id.infobar_channel_name)
  TextView infobarChannelName;
  @BindView(R.id.infobar_channel_number)
  TextView infobarChannelNumber;
  @BindView(R.id.infobar_language_category)
  TextView infobarLanguageCategory;
  @BindView(R.id.title_epg_tv)
  TextView infobarTitleShow;
  @BindView(R.id.desc_epg_tv)
  TextView infobarDescShow;
  @BindView(R.id.duration_epg_tv)
  TextView infobarDurationShow;
  /**
   * Three clocks, each bound to its own id.
   */
  @BindView(R.id.infobar_time)
  TextClock infobarTime;
  @BindView(R.id.infobar_day)
  TextClock infobarDay;
  @BindView(R.id.infobar_date)
  TextClock infobarDate;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_infobar;
  }

  /**
   * Marks appState as not enabled and tags this fragment fragment_infobar.
   */
  @Override
  public void initViews(View view) {
    ((BaseActivity) activity).appState.enabled = false;
    this.tag = "fragment_infobar";

    this.rootView = view;
  }

  @Override
  public void onViewReady(View view, Bundle savedInstanceState) {

  }

  /**
   * Returns the first entry whose start and stop bracket now, ends included. With now at 1000 and
   * entries spanning 0 to 1000 and 1000 to 2000, the first wins. An empty list or no match gives
   * null.
   */
  private Epg findCurrentEpg(List<Epg> epgs) {
    final Calendar calendar = Calendar.getInstance();
    final long timeInMillis = calendar.getTimeInMillis();

    for (int i = 0; i < epgs.size(); i++) {
      if (timeInMillis >= epgs.get(i).start_ut
          && timeInMillis <= epgs.get(i).stop_ut) {
        return epgs.get(i);
      }
    }

    return null;
  }

  private void showEpgDetails(Epg currentEpg) {
    // Any exception from the lookups is swallowed, and text views set before the failure keep
    // their new values.
    try {
      infobarTitleShow.setText(currentEpg.getNameByLang(getContext()));
      infobarDescShow.setText(currentEpg.getDescByLang(getContext()));
      infobarDurationShow.setText(currentEpg.getDuration());
    } catch (Exception ignore) {
    }
  }

  private void loadEpgs() {
    Channel ch = ((BaseActivity) activity).appState.getSelectedChannel();
    String xmlId = ch.getEpg();
    // A null list means nothing is cached for this id and triggers the request below.
    final List<Epg> epgs = ((BaseActivity) activity).sharedObject.getEpgs().get(xmlId);

    // The previous channel's programme goes first, so a channel with none on air shows none.
    infobarTitleShow.setText("");
    infobarDescShow.setText("");
    infobarDurationShow.setText("");

    if (epgs != null) {
      final Epg currentEpg = findCurrentEpg(epgs);
      if (currentEpg != null) {
        showEpgDetails(currentEpg);
      }
    } else {
      ResultCallback callback = new ResultCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onNext(Object result) {

          // The result is taken to be a list of entries, and this callback does not put it into
          // the shared cache.
          final List<Epg> epgs1 = (List<Epg>) result;
          final Epg currentEpg = findCurrentEpg(epgs1);
          if (currentEpg != null) {
            showEpgDetails(currentEpg);
          }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
      };

      ((BaseActivity) activity).requestManager.loadEpg(xmlId, callback);
    }
  }

  public void updateChannelInfo() {
    // Everything sits in one try. A failure part way, such as no selected channel, leaves earlier
    // views updated and skips the rest, including the programme lookup.
    try {

      TimeZone tz = TimeZone.getDefault();
      String timeZone = tz.getID();
      if (infobarDay != null) {
        infobarDay.setTimeZone(timeZone);
      }
      if (infobarDate != null) {
        infobarDate.setTimeZone(timeZone);
      }
      if (infobarTime != null) {
        infobarTime.setTimeZone(timeZone);
      }

      Channel ch = ((BaseActivity) activity).appState.getSelectedChannel();

      // Concatenating with an empty string passes text; setText with a bare int would be read as a
      // resource id.
      infobarChannelNumber.setText("" + ch.getNumber());
      infobarLanguageCategory.setText(
          getString(R.string.header_text, ch.getLanguage(), ch.getCategory()));

      infobarChannelName.setText(ch.getName());

      String logo = ch.getLogo();
      com.squareup.picasso.RequestCreator requestCreator;

      // A null, empty or exactly n/A value shows the placeholder. Any other value is trimmed and
      // loaded as a URL, with the placeholder shown while loading and on error.
      if (logo == null || logo.equals("") || logo.equals("n/A")) {
        requestCreator =
            com.squareup.picasso.Picasso.with(activity).load(R.drawable.ic_channel_icon_placeholder);
        requestCreator.into(infobarChannelLogo);
      } else {
        String url = logo.trim();
        requestCreator = com.squareup.picasso.Picasso.with(activity)
            .load(url)
            .placeholder(R.drawable.ic_channel_icon_placeholder)
            .error(R.drawable.ic_channel_icon_placeholder);
        requestCreator.into(infobarChannelLogo);
      }

      loadEpgs();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
