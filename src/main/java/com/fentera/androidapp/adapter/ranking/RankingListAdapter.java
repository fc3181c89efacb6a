/*
 * Renders a leaderboard list in which each row shows a user's rank, avatar, nickname and
 * comma-grouped score, and opens that user's profile when tapped. The constructor copies the ids
 * of the group members held by AuthorizeService into a string set. getView uses that set together
 * with the viewer's own id to tint nicknames and show a group mark. Rank styling comes from three
 * rank-keyed helpers, and ranks 1 to 3 get a medal badge. The rows live in the base-class field
 * dataList, which setData replaces and prevInsert and appendData grow in place.
 */
package com.fentera.androidapp.adapter.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.RankingService.RankJson.RankUser;

import java.util.HashSet;
import java.util.List;

@SuppressLint({ "InlinedApi", "NewApi" })
public class RankingListAdapter extends BaseDataAdapter<RankUser> {

    private LayoutInflater mInflater;
    private int userId;                                       //自己的Id
    private Context mContext;
    private AuthorizeService authorizeService;
    // Holds ids as strings built with "" + id, so isInGroup must convert in the same way; it is
    // filled only in the constructor and not refreshed afterwards.
    private HashSet<String> memberIds;

    public RankingListAdapter(Context context, int userId) {
        this.authorizeService = AuthorizeServiceImpl.getInstance(context);
        this.userId = userId;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        memberIds = getMemberIds();
    }

    // Each member's numeric id becomes its decimal string (id 42 becomes "42"), and duplicate ids
    // collapse into one entry.
    private HashSet<String> getMemberIds() {
        HashSet<String> result = new HashSet<String>();
        List<User> members = authorizeService.getMemberList();
        for (User member : members) {
            result.add("" + member.getId());
        }
        return result;
    }

    // Stores the caller's list reference rather than a copy, so later prevInsert and appendData
    // calls modify that same list.
    public void setData(List<RankUser> items) {
        this.dataList = items;
    }

    // Inserts the batch at the front in its given order; dataList must already hold a modifiable
    // list.
    public void prevInsert(List<RankUser> items) {
        this.dataList.addAll(0, items);
    }

    public void appendData(List<RankUser> items) {
        this.dataList.addAll(items);
    }

    public final class ViewHolder {
        public TextView textRankNum;
        public AsyncImageView avatarImg;
        public TextView textNickName;
        public TextView textAllScore;
        public RankUser item;
        public ImageView imgGroupMark;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root layout parameters are not applied; the
            // holder is kept as the view tag so recycled rows skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.ranking_main_list_item, null);
            holder.avatarImg = (AsyncImageView) convertView.findViewById(R.id.avatarImg);
            holder.textNickName = (TextView) convertView.findViewById(R.id.txtNickName);
            holder.textAllScore = (TextView) convertView.findViewById(R.id.txtAllScore);
            holder.textRankNum = (TextView) convertView.findViewById(R.id.textRankNum);
            holder.imgGroupMark = (ImageView) convertView.findViewById(R.id.ic_mark_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankUser item = (RankUser) getItem(position);
        holder.item = item;
        // Ranks outside 1 to 3 get a null background, which also clears a medal left on a recycled
        // row; rank 2 yields the silver drawable, silver colour and 10f text, while rank 7 yields
        // no badge, the normal colour and 14f text.
        holder.textRankNum.setBackground(getRankDrawable(item.getRank()));
        holder.textRankNum.setTextColor(getTextColor(item.getRank()));
        holder.textRankNum.setTextSize(getTextSize(item.getRank()));
        holder.textRankNum.setText("" + item.getRank());
        holder.textNickName.setText(item.getNickname() == null ?
                mContext.getString(R.string.str_no_nick) : "" + item.getNickname());
        holder.avatarImg.setImageUrl(item.getAvatarUri(), true);
        // The mark appears only for other users who are group members, yet the viewer's own
        // nickname is still tinted below if the viewer's id is in the member set.
        holder.imgGroupMark.setVisibility(userId != item.getId() && isInGroup(item.getId()) ? View.VISIBLE : View.GONE);
        int color = isInGroup(item.getId()) ? convertView.getResources()
                .getColor(R.color.color_actived) : convertView.getResources()
                .getColor(R.color.cl_font_text);
        holder.textNickName.setTextColor(color);
        // "%,d" inserts locale grouping separators, so a score of 1234567 shows as 1,234,567 in an
        // English locale.
        holder.textAllScore.setText(String.format("%,d", item.getScore()));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The holder is read back from the tapped view's tag, so a recycled row opens the
                // user it currently shows; the local userId shadows the field and is sent as
                // targetId with kind 4.
                ViewHolder holder = (ViewHolder) v.getTag();
                int userId = holder.item.getId();
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("kind", 4);
                intent.putExtra("targetId", userId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    // Any rank of 3 or less, including zero or negative values, gets 10f; every other rank gets
    // 14f.
    private float getTextSize(int rank) {
        return rank <= 3 ? 10f : 14f;
    }

    private Drawable getRankDrawable(int rank) {
        Drawable drawable = null;
        switch (rank) {
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_ranking_golden);
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_ranking_silver);
                break;
            case 3:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_ranking_copper);
                break;
            default:
                break;
        }
        return drawable;
    }


    // Every rank outside 1 to 3 falls through to the normal colour, so the initial 0 is always
    // overwritten.
    private int getTextColor(int rank) {
        int color = 0;
        switch (rank) {
            case 1:
                color = mContext.getResources().getColor(R.color.color_ranking_goldren);
                break;
            case 2:
                color = mContext.getResources().getColor(R.color.color_ranking_sliver);
                break;
            case 3:
                color = mContext.getResources().getColor(R.color.color_ranking_cooper);
                break;
            default:
                color = mContext.getResources().getColor(R.color.color_ranking_normal);
                break;
        }
        return color;
    }

    //判断是否在群组里面
    private boolean isInGroup(int id) {
        return memberIds.contains("" + id);
    }

    public abstract class OnDataChangeListener {
        public abstract void onDataChanged(BaseAdapter adapter);
    }

    public void update(int type, int gameId) {
    }
}
