/*
 * Builds one vertical LinearLayout as the list header and reuses it on every call. A department
 * path title is inflated once when the layout is first built. A custom view from
 * createCustomHeaderView sits above it, and the base class's header view sits below it. Each
 * getHeaderView call swaps either view only when the new one differs from the one last added.
 */
package com.cybezo.contacts.departmentlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class DepartMemberCustomHeaderFragment extends DepartMemberListBaseFragment {
    private View listHeaderView,customHeaderView;
    private LinearLayout headerContainer;
    /**
     * Subclasses may override this. The default inflates contact_item with no parent, so each call
     * gives a new instance, and that new instance replaces the old one on every header rebuild.
     */
    protected View createCustomHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.contact_item,null);};


    @Override
    protected View getHeaderView(ArrayList<Department> departments) {

        // With no live activity there is nothing to inflate into, so no header is returned.
        if(getActivity() == null || getActivity().isFinishing()){
            return null;
        }
        // The container and path title are created only on the first call with a live activity and
        // are kept after that.
        if(headerContainer == null){
            headerContainer  = new LinearLayout(getActivity());
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            View pathTitle = LayoutInflater.from(getActivity()).inflate(R.layout.layout_department_path_header,null);
            headerContainer.addView(pathTitle,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            initPathTitle(pathTitle);
        }

        View  currentCustomView = createCustomHeaderView();
        if(currentCustomView ==null){
            // A null custom view removes the previously added one from the container.
            if(customHeaderView!=null){
                headerContainer.removeView(customHeaderView);
            }
        }else if(!currentCustomView.equals(customHeaderView)){
            if(customHeaderView!=null){
                headerContainer.removeView(customHeaderView);
            }
            customHeaderView = currentCustomView;
            // Index 0 places the custom view above the path title.
            headerContainer.addView(customHeaderView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The base header view goes through the same swap, but it is appended at the end, below
        // the path title.
        currentCustomView =super.getHeaderView(departments);
        if(currentCustomView==null){
            if(listHeaderView!=null){
                headerContainer.removeView(listHeaderView);
            }
        }else if(!currentCustomView.equals(listHeaderView)){
            if(listHeaderView!=null){
                headerContainer.removeView(listHeaderView);
            }
            listHeaderView = currentCustomView;
            headerContainer.addView(listHeaderView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The same container instance is returned on every call once it has been built.
        return headerContainer;
    }
}
