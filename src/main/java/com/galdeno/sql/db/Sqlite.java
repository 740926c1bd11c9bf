/*
 * Static helpers over the DAOs of AppController.daoSession, which must be set before any of them
 * is called; each call looks up its DAO again. The Edition and LoginState tables are handled as if
 * they hold a single row: each query walks every row and returns the value from the last one
 * loaded, and each update writes every row. User helpers match rows by username, and the queries
 * without a username read from whichever user row comes last.
 */
package com.galdeno.sql.db;

import com.quarivel.app.app.AppController;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class Sqlite {

	/**
	 * 添加版本
	 */
	public static void addEdition() {
		// Each call inserts a new row numbered 0, so calling twice leaves two rows, and
		// queryEdition then reads the one loaded last.
		EditionDao editionDao = AppController.daoSession.getEditionDao();
		Edition edition = new Edition();
		edition.setNumber(0);
		editionDao.insert(edition);
	}

	/**
	 * 查询版本
	 */
	public static int queryEdition() {
		// Returns 0 when the table is empty; with several rows the last one loaded wins.
		int number = 0;
		EditionDao editionDao = AppController.daoSession.getEditionDao();
		List<Edition> editions = editionDao.loadAll();
		for (Edition edition : editions) {
			number = edition.getNumber();
		}
		return number;
	}

	/**
	 * 修改版本
	 */
	public static void updateEdition(int number) {
		EditionDao editionDao = AppController.daoSession.getEditionDao();
		List<Edition> editions = editionDao.loadAll();
		// Every row gets the same number, so duplicate rows stay in agreement.
		for (Edition edition : editions) {
			edition.setNumber(number);
			editionDao.update(edition);
		}
	}

	/**
	 * 添加登录状态
	 */
	public static void addStatus() {
		LoginStateDao stateDao = AppController.daoSession
				.getLoginStateDao();
		LoginState loginState = new LoginState();
		// A new login row starts in status "0" with an empty token.
		loginState.setStatus("0");
		loginState.setToken("");
		stateDao.insert(loginState);
	}
	
	/**
	 * 清空登录状态
	 */
	public static void deleteAllStatus() {
		LoginStateDao stateDao = AppController.daoSession
				.getLoginStateDao();
		stateDao.deleteAll();
	}

	/**
	 * 修改登录状态
	 */
	public static void updateStatus(String status, String token) {
		LoginStateDao stateDao = AppController.daoSession
				.getLoginStateDao();

		QueryBuilder<LoginState> qb;

		// Only rows in the opposite status are selected: "1" matches rows at "0", and any other
		// value matches rows at "1". So with a row ("0",""), updateStatus("1","abc") gives
		// ("1","abc"), and a second updateStatus("1","xyz") matches nothing and leaves the token
		// "abc". A null status throws here.
		if (status.equals("1")) {
			qb = stateDao.queryBuilder().where(
					LoginStateDao.Properties.Status.eq("0"));
		} else {
			qb = stateDao.queryBuilder().where(
					LoginStateDao.Properties.Status.eq("1"));
		}

		List<LoginState> loginStates = qb.list();
		for (LoginState loginState : loginStates) {
			loginState.setStatus(status);
			loginState.setToken(token);
			stateDao.update(loginState);
		}
	}

	/**
	 * 查询token
	 */
	public static String queryToken() {
		// Returns null when no login row exists.
		String token = null;
		LoginStateDao stateDao = AppController.daoSession
				.getLoginStateDao();
		List<LoginState> loginStates = stateDao.loadAll();
		for (LoginState loginState : loginStates) {
			token = loginState.getToken();
		}
		return token;
	}

	/**
	 * 查询登录状态
	 */
	public static String queryStatus() {
		// Returns null when no login row exists, like queryToken.
		String state = null;
		LoginStateDao stateDao = AppController.daoSession
				.getLoginStateDao();
		List<LoginState> loginStates = stateDao.loadAll();
		for (LoginState loginState : loginStates) {
			state = loginState.getStatus();
		}
		return state;
	}

	/**
	 * 保存用户
	 */
	public static void addUser(String member_type, String username,
			String userpwd) {
		UserDao userDao = AppController.daoSession.getUserDao();
		User user = new User();
		user.setUsertype(member_type);
		user.setUsername(username);
		user.setUserpwd(userpwd);
		userDao.insert(user);
	}

	/**
	 * 更改用户密码
	 */
	public static void updateUserPwd(String username, String userpwd) {
		UserDao userDao = AppController.daoSession.getUserDao();

		// Every user with this username is updated, and none if nothing matches.
		QueryBuilder<User> qb = userDao.queryBuilder().where(
				UserDao.Properties.Username.eq(username));

		List<User> users = qb.list();
		for (User user : users) {
			user.setUserpwd(userpwd);
			userDao.update(user);
		}
	}

	/**
	 * 更改用户类型
	 */
	public static void updateUserMemberType(String username, String member_type) {
		UserDao userDao = AppController.daoSession.getUserDao();

		QueryBuilder<User> qb = userDao.queryBuilder().where(
				UserDao.Properties.Username.eq(username));

		List<User> users = qb.list();
		for (User user : users) {
			user.setUsertype(member_type);
			userDao.update(user);
		}
	}

	/**
	 * 清空用户
	 */
	public static void deleteAllUser() {
		UserDao userDao = AppController.daoSession.getUserDao();
		userDao.deleteAll();
	}

	/**
	 * 删除单个用户
	 */
	public static void deleteUser(String username) {
		UserDao userDao = AppController.daoSession.getUserDao();

		QueryBuilder<User> qb = userDao.queryBuilder().where(
				UserDao.Properties.Username.eq(username));

		List<User> users = qb.list();
		for (User user : users) {
			userDao.delete(user);
		}
	}

	/**
	 * 查询用户数量
	 */
	public static int queryUserCount() {
		UserDao userDao = AppController.daoSession.getUserDao();
		// Counts by loading every row into memory.
		return userDao.loadAll().size();
	}

	/**
	 * 查询用户名
	 */
	public static String queryUserName() {
		// Starts at "" rather than null, so an empty table yields an empty name while the other
		// query helpers return null.
		String username = "";
		UserDao userDao = AppController.daoSession.getUserDao();
		List<User> users = userDao.loadAll();
		for (User user : users) {
			username = user.getUsername();
		}
		return username;
	}

	/**
	 * 查询用户密码
	 */
	public static String queryUserPwd() {
		String userpwd = null;
		UserDao userDao = AppController.daoSession.getUserDao();
		List<User> users = userDao.loadAll();
		for (User user : users) {
			userpwd = user.getUserpwd();
		}
		return userpwd;
	}

	/**
	 * 查询成员类型
	 */
	public static String queryUserMemberType() {
		// Returns null when there are no users; each value read is also printed to standard
		// output.
		String member_type = null;
		UserDao userDao = AppController.daoSession.getUserDao();
		List<User> users = userDao.loadAll();
		for (User user : users) {
			member_type = user.getUsertype();
			System.out.println(member_type + "<<<<");
		}
		return member_type;
	}
}
