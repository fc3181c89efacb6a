/*
 * Payload for the training-center response, with banner, ability and game lists held as plain
 * fields with getters and setters. Each list stays null until it is set, so a caller that iterates
 * one must check for null first.
 */
package com.fentera.api.json;

import com.fentera.api.json.training.TrainingGame;

import java.io.Serializable;
import java.util.List;

public class TrainingCenterResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * A list may hold null entries or be empty; nothing here filters it.
	 */
	private List<TrainingBanner> banners;
	private List<TrainingAbility> abilities;
	private List<TrainingGame> allGames;
	
	public List<TrainingBanner> getBanners()
	{
		return banners;
	}
	public void setBanners(List<TrainingBanner> banners)
	{
		this.banners = banners;
	}
	public List<TrainingAbility> getAbilities()
	{
		return abilities;
	}
	public void setAbilities(List<TrainingAbility> abilities)
	{
		this.abilities = abilities;
	}
	public List<TrainingGame> getAllGames()
	{
		return allGames;
	}
	public void setAllGames(List<TrainingGame> allGames)
	{
		this.allGames = allGames;
	}
	/**
	 * Banner资源
	 */
	public class TrainingBanner implements Serializable
	{
		/** 图片的URL地址 */
		private String iconUri;
		/** 超链接 */
		private String hyperLink;
		/**
		 * TrainingBanner declares no serialVersionUID, so its stream identifier is computed from
		 * the class shape, unlike the fixed value 1 of its enclosing class.
		 */
		public String getIconUri()
		{
			return iconUri;
		}
		public void setIconUri(String iconUri)
		{
			this.iconUri = iconUri;
		}
		public String getHyperLink()
		{
			return hyperLink;
		}
		public void setHyperLink(String hyperLink)
		{
			this.hyperLink = hyperLink;
		}
	}
}
