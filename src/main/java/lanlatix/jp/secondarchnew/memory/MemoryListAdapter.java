/*
 * Adapts the list of memory cards to ListView rows. Each row view is inflated once, and its child
 * views are kept in a ViewHolder stored in the view's tag. When a row is drawn, the card is read
 * again from the database by id, using the built-in table when getUserMemoryItem() is 1 and the
 * user table otherwise. The row then shows a Q or M number, the question, a marker only for value
 * 2, and a color tag image that is yellow when no color is stored.
 */
package lanlatix.jp.secondarchnew.memory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.List;

public class MemoryListAdapter extends BaseAdapter {
	private Context context;
    /**
     * The caller's list object itself, not a copy, so changes made to it by the activity change
     * what the count and the items report.
     */
    private List<MemoryItem> mItems;


    public MemoryListAdapter(Context context, List<MemoryItem> items) {
		this.context=context;
		this.mItems=items;

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow the list order, not database ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise its holder is taken
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.content_memory_item, null);
			holder = new ViewHolder();
			holder.questionNumber = convertView.findViewById(R.id.m_questionNumber);
			holder.questionName = convertView.findViewById(R.id.m_questionName);
            holder.questionColorTag = convertView.findViewById(R.id.m_questionColorTag);
		    holder.myTagColor=convertView.findViewById(R.id.m_MyColorTag);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

        MemoryItem memoryItem;

        // The database is opened and closed each time a row is drawn, so rows show the stored
        // values, not the fields of the list entries.
        DBAdapter adapter = new DBAdapter(context);
        adapter.openForRead();

        if (mItems.get(position).getUserMemoryItem()==1){
            memoryItem= adapter.showMemoryItemsByID(mItems.get(position).getId());
        }else{
            memoryItem= adapter.showUserMemoryItemsByID(mItems.get(position).getId());
        }
		adapter.close();


		if (memoryItem.getUserMemoryItem()==1){
			holder.questionNumber.setText("Q"+memoryItem.getNum()+": ");
		}else{
			holder.questionNumber.setText("M"+memoryItem.getNum()+": ");
		}

		holder.questionName.setText(memoryItem.getQuestion());

        // A recycled view may still show the previous row's marker, so both branches are needed to
        // set its visibility for this card.
        if (memoryItem.getUserMemoryItem()==2){
           holder.myTagColor.setVisibility(View.VISIBLE);
        }else{
            holder.myTagColor.setVisibility(View.GONE);
        }


        //FIXME: とりあえず自分のタグカードはとりあえずタグカラーはイエローにしとく、あとで別の色とか作る
        if (memoryItem.getColorTag()==null){
            holder.questionColorTag.setImageResource(R.drawable.tag_yellow);
        }else {
            switch (memoryItem.getColorTag()) {
                case RED:
                    holder.questionColorTag.setImageResource(R.drawable.tag_red); break;
                case YELLOW:
                    holder.questionColorTag.setImageResource(R.drawable.tag_yellow); break;
                case BLUE:
                    holder.questionColorTag.setImageResource(R.drawable.tag_blue); break;
            }
        }

        return convertView;
	}

    //行ごとのビュー参照を保持する
    private static class ViewHolder {
        TextView questionNumber;
        TextView questionName;
        ImageView questionColorTag;
        TextView myTagColor;
    }
}
