/*
 * Holds an id, account, password and image path. All four are set once in the constructor and
 * exposed only through getters; with no setters, they never change after construction.
 */
package com.gallafen.panzijia.view;

public class UserLoginView {
	
		/**id*/
		private int id;
		
		/**用户账号*/
		private String account;
		
		/**用户密码*/
		private String password;
		
		/**用户图像路径*/
		private String imgPath;

		
		public UserLoginView(int id, String account, String password,
				String imgPath) {
			super();
			this.id = id;
			this.account = account;
			this.password = password;
			this.imgPath = imgPath;
		}

		public int getId() {
			return id;
		}

		public String getAccount() {
			return account;
		}

		public String getPassword() {
			return password;
		}

		public String getImgPath() {
			return imgPath;
		}

	}
