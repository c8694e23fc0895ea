/*
 * Binds contact groups as parent rows and their contacts as child rows of an expandable list, each
 * row with an SMS and an email icon that is green when sending is on. The group list and the map
 * from group id to contacts come from NotifyFragment and are stored as given, so toggles change
 * the same ContactsModel objects the fragment holds. Each tap updates IS_SMS or IS_EMAIL on a
 * model, saves it with insertOrUpdateNotificationDetails for headerId, recounts contacts with any
 * channel on, and sends that number to NotifyFragment.setNotifyCount. A group tap applies only to
 * contacts in the group whose disable flag is N, and only when isDirect is false.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sqlHelper.ContactDirectoryDAO;

public class NotifyFragmentAdapter extends BaseExpandableListAdapter {
    ArrayList<ContactsModel> groupList;
    /**
     * Group id to contacts; a group with no key here is shown with no children.
     */
    HashMap<Integer, ArrayList<ContactsModel>> childList;
    int headerId;
    Context mContext;
    NotifyFragment notifyFragment;
    ContactDirectoryDAO contactDirectoryDAO;
    boolean isDirect;
    /**
     * Shared by all group rows and set at the start of each group click, just before it is
     * applied.
     */
    String smsValue = null, emailValue = null;

    public NotifyFragmentAdapter(Context mContext, NotifyFragment notifyFragment, ArrayList<ContactsModel> groupList, HashMap<Integer, ArrayList<ContactsModel>> childList, int headerId, boolean isDirect){
        this.mContext = mContext;
        this.notifyFragment = notifyFragment;
        this.groupList = groupList;
        this.childList = childList;
        this.headerId = headerId;
        contactDirectoryDAO = new ContactDirectoryDAO(mContext);
        this.isDirect = isDirect;
    }

    @Override
    public int getGroupCount(){
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group id missing from the map makes chList null; the exception is caught and the group
        // shows 0 children.
        try {
            ArrayList<ContactsModel> chList = childList.get(groupList.get(i).getContactGroupId());
            return chList.size();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return groupList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Returns the group's whole list, not one contact; getChildView picks the contact by
        // index.
        return childList.get(groupList.get(i).getContactGroupId());
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup viewGroup){
        try {
            // Captured by both click listeners, so the toggles act on this exact list object from
            // the shared map.
            final ArrayList<ContactsModel> tempChList = childList.get(groupList.get(groupPos).getContactGroupId());
            // A group icon is active only when no contact in it is switched off
            Boolean isSms = true, isemail = true;
            final ViewHolder viewHolder = new ViewHolder();
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.notify_fragment_group_row, null);
            }
            viewHolder.txtGroupName = (TextView) view.findViewById(R.id.txtGroupName);
            viewHolder.txtNumber = (TextView) view.findViewById(R.id.txtNumber);
            viewHolder.imgSms = (ImageView) view.findViewById(R.id.imgSms);
            viewHolder.imgEmail = (ImageView) view.findViewById(R.id.imgEmail);

            viewHolder.txtGroupName.setText(groupList.get(groupPos).getContactGroupname());
            // Shows the group's contact count in brackets, for example (4).
            viewHolder.txtNumber.setText("(" + String.valueOf(tempChList.size()) + ")");

            // An empty group leaves both flags true, so both icons show green.
            for(int i = 0; i < tempChList.size(); i++){
                if (tempChList.get(i).getIsSms().equals("N")) {
                    isSms = false;
                }
                if (tempChList.get(i).getIsEmail().equals("N")) {
                    isemail = false;
                }
            }

            if (isSms) {
                viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
            } else {
                viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
            }

            if (isemail) {
                viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
            } else {
                viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
            }

            // The state at bind time decides the direction: green turns everything off, grey turns
            // it on. Example: contacts with IS_SMS Y, Y, N show grey, and a tap sets each of them
            // with SMS_DISABLE N to Y.
            final Boolean finalIsSms = isSms;
            viewHolder.imgSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalIsSms){
                        viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
                        smsValue = "N";
                    } else {
                        viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
                        smsValue = "Y";
                    }
                    for(int i = 0; i < tempChList.size(); i++){
                        ContactsModel tempChContactsModel = tempChList.get(i);
                        // Contacts with SMS_DISABLE Y keep their value, and when isDirect is true
                        // no contact changes.
                        if (tempChContactsModel.getSmsDisable().equals("N") && !isDirect) {
                            tempChContactsModel.setIsSms(smsValue);
                            contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, tempChContactsModel);
                        }
                    }
                    // Redrawing rebuilds the icon from the models, so if every change was blocked
                    // the icon returns to its old colour.
                    notifyDataSetChanged();
                    updateNotificationCount();
                }
            });

            final Boolean finalIsemail = isemail;
            viewHolder.imgEmail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Same flow as the SMS icon, using IS_EMAIL and EMAIL_DISABLE.
                    if(finalIsemail) {
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
                        emailValue = "N";
                    } else {
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
                        emailValue = "Y";
                    }
                    for(int i = 0; i < tempChList.size(); i++) {
                        ContactsModel tempChContactsModel = tempChList.get(i);
                        if(tempChContactsModel.getEmailDisable().equals("N") && !isDirect) {
                            tempChContactsModel.setIsEmail(emailValue);
                            contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, tempChContactsModel);
                        }
                    }
                    notifyDataSetChanged();
                    updateNotificationCount();
                }
            });
        }catch (Exception e){
        }
        return view;
    }

    @Override
    public View getChildView(int groupPos, final int childPosition, boolean b, View view, ViewGroup viewGroup){
        final ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.notify_fragment_child_row, viewGroup, false);
        }
        viewHolder.txtName = (TextView)view.findViewById(R.id.txtName);
        viewHolder.txtDesignation = (TextView)view.findViewById(R.id.txtDesignation);
        viewHolder.imgSms = (ImageView)view.findViewById(R.id.imgSms);
        viewHolder.imgEmail = (ImageView)view.findViewById(R.id.imgEmail);

        // getChild returns the group's list, so childPosition indexes into it here.
        final ContactsModel contactModel = ((ArrayList<ContactsModel>)getChild(groupPos, childPosition)).get(childPosition);
        viewHolder.txtName.setText(contactModel.getContactName());
        viewHolder.txtDesignation.setText(contactModel.getDesignation());

        // A value other than N or Y leaves the icon background as it was, which on a recycled view
        // is the previous row's.
        if(contactModel.getIsSms().equals("N")){
            viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
        } else if(contactModel.getIsSms().equals("Y")){
            viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
        }
        if(contactModel.getIsEmail().equals("N")){
            viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
        }else if(contactModel.getIsEmail().equals("Y")){
            viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
        }

        viewHolder.imgSms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Disabled and off means no phone number, so it warns and stays off. Disabled and
                // on makes the tap do nothing, so such a contact cannot be switched off here.
                // Otherwise the flag flips between N and Y and is saved.
                if(contactModel.getSmsDisable().equals("Y") && contactModel.getIsSms().equals("N")) {
                    Toast.makeText(mContext, "Phone number not available", Toast.LENGTH_LONG).show();
                } else if(contactModel.getSmsDisable().equals("Y") && contactModel.getIsSms().equals("Y")) {
                } else {
                    if (contactModel.getIsSms().equals("N")){
                        contactModel.setIsSms("Y");
                        viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
                    } else {
                        contactModel.setIsSms("N");
                        viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
                    }

                    contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, contactModel);
                    updateNotificationCount();
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.imgEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same rules as SMS, using EMAIL_DISABLE; a disabled contact with email off gets a
                // warning.
                if(contactModel.getEmailDisable().equals("Y") && contactModel.getIsEmail().equals("N")) {
                    Toast.makeText(mContext, "Email id not available", Toast.LENGTH_LONG).show();
                } else if(contactModel.getEmailDisable().equals("Y") && contactModel.getIsEmail().equals("Y")) {
                } else {
                    if (contactModel.getIsEmail().equals("N")) {
                        contactModel.setIsEmail("Y");
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
                    } else {
                        contactModel.setIsEmail("N");
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
                    }
                    contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, contactModel);
                    updateNotificationCount();
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * Example: contact 4 with SMS Y, contact 4 again in another group with email Y, and contact 9
     * with both N give a count of 1.
     */
    private void updateNotificationCount(){
        int count = 0;
        ArrayList<Integer> countList = new ArrayList<Integer>();
        // Counts contacts that have SMS or email on in every list in the map, including groups no
        // longer shown. A contact listed in two groups is counted once, as in createChildList.
        Iterator mapIterator = childList.entrySet().iterator();
        while(mapIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) mapIterator.next();
            ArrayList<ContactsModel> tempChildList = (ArrayList<ContactsModel>) mapElement.getValue();
            for (int i = 0; i < tempChildList.size(); i++){
                if ((tempChildList.get(i).getIsSms().equals("Y") || tempChildList.get(i).getIsEmail().equals("Y"))
                        && !countList.contains(tempChildList.get(i).getRefRowId())) {
                    countList.add(tempChildList.get(i).getRefRowId());
                    count = count + 1;
                }
            }
        }
        notifyFragment.setNotifyCount(count);
    }

    /**
     * Holds a row's views for one bind; group rows use the name, count and icons, child rows the
     * name, designation and icons.
     */
    public class ViewHolder {
        TextView txtGroupName, txtNumber, txtName, txtDesignation;
        ImageView imgSms, imgEmail;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
