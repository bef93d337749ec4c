/*
 * Hosts either the login page or the person center as a child fragment inside replace_fl, picked
 * from the saved login status. switchContent can be called again after login or logout to swap
 * them. Activity results that reach this fragment are passed on to whichever child is currently
 * shown.
 */
package com.dorbedor.pancypsy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.pancypsy.psypersoncenter.PsyPersonCenterFragment;
import com.dorbedor.pancypsy.register.PsyLoginFragment;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;

/**
 * 主页第四页：未登录显示登录，登录后显示个人中心
 */
public class PsyReplaceFragment extends Fragment {
	private Fragment current;

	public static PsyReplaceFragment getInstance() {
		return new PsyReplaceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_psy_replace, container, false);
		switchContent();
		return view;
	}

	/**
	 * 按登录状态切换登录页与个人中心
	 */
	public void switchContent() {
		// 页面还没建立时，建立时再按登录状态显示
		if (!isAdded()) {
			return;
		}
		current = PsyToolUtil.getLoginStatu(getActivity()) ? PsyPersonCenterFragment.getInstance()
				: PsyLoginFragment.getInstance();
		// Allowing state loss lets the swap run even after the activity has saved its state; a
		// swap made then may not be restored.
		getChildFragmentManager().beginTransaction().replace(R.id.replace_fl, current).commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}
