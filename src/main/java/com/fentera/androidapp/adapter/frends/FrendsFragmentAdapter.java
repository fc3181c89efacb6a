/*
 * Renders a list of buddies as rows showing avatar, nickname, rank, total and daily score, and
 * like count. getView inflates a row, lets xUtils inject views and click handlers into a
 * ViewHolder, attaches the buddy and calls refresh to fill the views. Tapping the avatar opens the
 * buddy's profile; tapping the heart sends a like request and, on success, updates the buddy
 * object and the row in place.
 */
package com.fentera.androidapp.adapter.frends;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.Buddy;
import com.fentera.api.request.BuddyRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class FrendsFragmentAdapter extends ArrayAdapter<Buddy> {
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Keeps the context for starting activities, loading animations and showing dialogs from the
     * row handlers.
     */
    public FrendsFragmentAdapter(Context context, int resource, List<Buddy> objects) {
        super(context, resource, objects);
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
    }

    /**
     * Inner rather than static so its handlers can use the adapter's context; buddy must be set
     * before refresh or any click runs.
     */
    public class ViewHolder {
        public Buddy buddy;

        @ViewInject(R.id.rlllyAvatar)
        public RelativeLayout rlllyAvatar;
        @ViewInject(R.id.asimAvatar)
        public AsyncImageView asimAvatar;
        @ViewInject(R.id.tvNick)
        public TextView tvNick;
        @ViewInject(R.id.tvRank)
        public TextView tvRank;
        @ViewInject(R.id.tvAllScore)
        public TextView tvAllScore;
        @ViewInject(R.id.tvHeartNum)
        public TextView tvHeartNum;
        @ViewInject(R.id.tvScore)
        public TextView tvScore;
        @ViewInject(R.id.imHeart)
        public ImageView imHeart;

        @OnClick(R.id.rlllyAvatar)
        public void onClickrlllyAvatar(View view) {
            // Opens the profile screen with the buddy's user id as targetId, plus fixed kind and
            // remark extras.
            int currentId = this.buddy.getUserId();
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("kind", 2);
            intent.putExtra("remark", 1);
            intent.putExtra("targetId", currentId);
            context.startActivity(intent);
        }

        @OnClick(R.id.rlllyHeart)
        public void onClickrlllyHeart(View view) {
            // Flag 2 is what a successful like sets, so taps after that send no request.
            if (this.buddy.getLikeFlag() != 2) {
                clikcHeart();
            }
        }

        private void clikcHeart() {
            UserAuth authService = AuthorizeServiceImpl.getInstance(context).getUserAuth();
            BuddyRequest request = new BuddyRequest(context);
            request.touchLike(authService.getUserToken(), authService.getUserId(), this.buddy.getUserId(), new AsyncRequestCallback<BaseJson>() {
                @Override
                public void onSuccess(BaseJson obj) {
                    // Updates the count locally instead of reloading, e.g. 7 likes becomes 8, and
                    // sets flag 2 so the heart stops sending requests and stays filled when the
                    // row is refreshed.
                    buddy.setLikes(buddy.getLikes() + 1);
                    tvHeartNum.setText(buddy.getLikes() + "");
                    buddy.setLikeFlag(2);
                    imHeart.setImageResource(R.drawable.ic_heart_pres);
                    Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_large);
                    imHeart.startAnimation(mAnimation);
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    // On failure nothing on the row changes; the server's message is shown in a
                    // dialog.
                    new UAlertDialog(context).setMessage(errorMsg).show();
                }
            });
        }

        public void refresh() {
            asimAvatar.setImageUrl(buddy.getHead(), true);
            tvNick.setText(buddy.getName());
            // Rank 3 displays as "第3名".
            tvRank.setText("第" + buddy.getRank() + "名");
            tvAllScore.setText(buddy.getTotalScore()+"");
            // A zero daily score hides the score line entirely; a score of 5 shows "今日: + 5".
            if (buddy.getScore() == 0) {
                tvScore.setVisibility(View.GONE);
            } else {
                tvScore.setVisibility(View.VISIBLE);
                tvScore.setText("今日: + " + buddy.getScore());
            }
            tvHeartNum.setText(buddy.getLikes() + "");

            UserAuth authService = AuthorizeServiceImpl.getInstance(context).getUserAuth();
            // The signed-in user's own row always shows a filled heart; for others, flag 1 shows
            // the empty heart and any other value the filled one.
            if (authService.getUserId().equals(buddy.getUserId())) {
                imHeart.setImageResource(R.drawable.ic_heart_pres);
            } else {
                if (buddy.getLikeFlag() == 1) {
                    imHeart.setImageResource(R.drawable.ic_heart_norm);
                } else {
                    imHeart.setImageResource(R.drawable.ic_heart_pres);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == viewHolder) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.frends_fragement_item, null);
            // Fills the holder's @ViewInject fields and binds its @OnClick methods from the
            // inflated row, so it must run before refresh touches those views.
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The item is attached before refresh because refresh and the click handlers read it from
        // the holder.
        viewHolder.buddy = this.getItem(position);
        viewHolder.refresh();
        return convertView;
    }
}
