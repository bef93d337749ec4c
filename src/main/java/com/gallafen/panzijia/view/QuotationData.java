package com.gallafen.panzijia.view;

import java.util.List;

//行情显示
public class QuotationData{
        
        /**相关文章*/
        public QuotationDataInfo data;
        
      
        
        
		/**新闻*/
		public static class QuotationNewsInfo{
			
			/**ID*/
			public int id;
			
			/**标题*/
			public String title;
			
			/**排序id*/
			public int sort_id;
			
			/**浏览次数*/
			public int clicks;
			
			/**评论次数*/
			public int comment_number;
			
			/**描述*/
			public String intro;
			
			/**图片*/
			public String image;
			
			/**链接*/
			public String link;
		
		}
		
		/**
		 * Carousel entry. The type field tells which kind of carousel item it is.
		 */
		public static class QuotationADData{
			
			/**ID*/
			public int id;
			
			/**标题*/
			public String title;
			
			/**轮播图类型*/
			public int type;
			
			/**应用Id*/
			public int app_id;
			
			/**图片*/
			public String image;
			
			/**链接*/
			public String link;
		
		}
		
		/**
		 * The payload under the data field of QuotationData, holding the ad list and the news list
		 * side by side.
		 */
		public static class QuotationDataInfo{

			/**广告*/
			public List<QuotationADData> ad;
			
			/**新闻*/
			public List<QuotationNewsInfo> news;
		}
}
