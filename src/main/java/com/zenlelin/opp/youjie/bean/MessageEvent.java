/*
 * Defines small payload holders, one static nested class per kind of message, each built with its
 * payload and read back through a getter. The outer class carries no state of its own, so a holder
 * is created directly, e.g. new MessageEvent.AllLoanEvent(loans). Constructors store what they
 * receive as given, with no copying or null checks, so later changes to a passed list show through
 * the getter and a null argument comes back as null. Several holders share a payload type,
 * List<Loan> in seven of them, so only the holder's class tells such messages apart.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MessageEvent {

    public static class ContactAddressEvent {

        /**
         * Public and not final, so any code can swap the list after construction, and getAddress
         * then returns the replacement.
         */
        public List<ContactAddress> address;

        public ContactAddressEvent(List<ContactAddress> address) {
            this.address = address;
        }

        public List<ContactAddress> getAddress() {
            return address;
        }

    }

    public static class ContactLocalAddressEvent {
        /**
         * Package-private, so classes in this package can read or reassign it directly, while
         * other code reaches it only through getList.
         */
        List<ContactAddress> list;

        public ContactLocalAddressEvent(List<ContactAddress> list) {
            this.list = list;
        }

        public List<ContactAddress> getList() {
            return list;
        }
    }

    public static class ContactUserEvent {
        /**
         * Public like ContactAddressEvent's field, so the getter and direct field access always
         * see the same, possibly reassigned, list.
         */
        public List<User> users;


        public ContactUserEvent(List<User> users) {
            this.users = users;
        }

        public List<User> getUsers() {
            return users;
        }


    }


    //发现附近的好友
    public static class ContactAroundUserEvent {
        public List<AroundUser> users;

        public ContactAroundUserEvent(List<AroundUser> users) {
            this.users = users;
        }

        public List<AroundUser> getUsers() {
            return users;
        }
    }


    public static class ContactFriendsEvent {
        public List<User> users;


        public ContactFriendsEvent(List<User> users) {
            this.users = users;
        }

        public List<User> getUsers() {
            return users;
        }
    }

    public static class ContactAddFriendsEvent {
        /**
         * Holds SearchFriends results rather than User objects, unlike ContactFriendsEvent, so the
         * two lists need separate handling.
         */
        public List<SearchFriends> users;

        public ContactAddFriendsEvent(List<SearchFriends> users) {
            this.users = users;
        }


        public List<SearchFriends> getUsers() {
            return users;
        }

    }

    //通讯录获取好友
    public static class ContactAddressBookEvent {
        public List<AddressBookUser> addressBookUsers;


        public ContactAddressBookEvent(List<AddressBookUser> addressBookUsers) {
            this.addressBookUsers = addressBookUsers;
        }


        public List<AddressBookUser> getAddressBookUsers() {
            return addressBookUsers;
        }

    }

    //关注我的(我被XX人 关注)
    public static class ContactFollowerEvent {
        /**
         * Same element type as ContactConcernerEvent; the direction of the follow relation is
         * carried only by which of the two classes is built.
         */
        public List<ContactUserList.ContactUser> users;

        public ContactFollowerEvent(List<ContactUserList.ContactUser> users) {
            this.users = users;
        }

        public List<ContactUserList.ContactUser> getUsers() {
            return users;
        }
    }

    //我关注的(我关注了XX人)
    public static class ContactConcernerEvent {
        public List<ContactUserList.ContactUser> users;

        public ContactConcernerEvent(List<ContactUserList.ContactUser> users) {
            this.users = users;
        }

        public List<ContactUserList.ContactUser> getUsers() {
            return users;
        }
    }

    public static class CashFlowEvent {
        /**
         * Private with no setter, so the reference is fixed once constructed, though whoever holds
         * the list can still change its contents.
         */
        private List<CashFlow> mCashFlows;

        public CashFlowEvent(List<CashFlow> mCashFlows) {
            this.mCashFlows = mCashFlows;
        }

        public List<CashFlow> getCashFlows() {
            return mCashFlows;
        }
    }


    public static class ContactDetailPhotos {
        /**
         * Declared as ArrayList rather than List, so the constructor accepts only an ArrayList or
         * a subclass of it.
         */
        ArrayList<String> list;

        public ContactDetailPhotos(ArrayList<String> list) {
            this.list = list;
        }

        public ArrayList<String> getList() {
            return list;
        }
    }


    public static class ContactDetailProject {
        private List<Loan> projects;

        public ContactDetailProject(List<Loan> projects) {
            this.projects = projects;
        }

        public List<Loan> getProjects() {
            return projects;
        }
    }

    public static class ContactDetailUserID {
        /**
         * A bare id with no format check; LoanUserIdEvent carries the same kind of single String.
         */
        private String userId;

        public ContactDetailUserID(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }


    public static class AllLoanEvent {
        private List<Loan> projects;

        public AllLoanEvent(List<Loan> projects) {
            this.projects = projects;
        }

        public List<Loan> getProjects() {
            return projects;
        }
    }

    public static class SystemMessageEvent {
        private List<Message> list;

        public SystemMessageEvent(List<Message> list) {
            this.list = list;
        }

        public List<Message> getList() {
            return list;
        }
    }

    /**
     * Carries List<Loan>, not LoanProject objects, so LoanProject instances cannot be passed here.
     */
    public static class LoanProjectEvent {
        private List<Loan> projects;

        public LoanProjectEvent(List<Loan> projects) {
            this.projects = projects;
        }

        public List<Loan> getProjects() {
            return projects;
        }
    }

    public static class FriendTrendsEvent {
        private List<Trend> projects;

        public FriendTrendsEvent(List<Trend> projects) {
            this.projects = projects;
        }

        public List<Trend> getProjects() {
            return projects;
        }
    }

    public static class NewFriendTrendEvent {
        /**
         * Primitive boolean, so this holder always carries true or false, never null.
         */
        private boolean mNewFriendTrend;

        public NewFriendTrendEvent(boolean newFriendTrend) {
            mNewFriendTrend = newFriendTrend;
        }

        public boolean getNewFriendTrend() {
            return mNewFriendTrend;
        }
    }


    public static class LoanUserIdEvent {
        private String userId;

        public LoanUserIdEvent(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class InvestMineEvent {
        private List<InvestData> investDatas;

        public InvestMineEvent(List<InvestData> investDatas) {
            this.investDatas = investDatas;
        }

        public List<InvestData> getInvestDatas() {
            return investDatas;
        }
    }

    public static class InvestRecordEvent {
        /**
         * Same payload type as InvestMineEvent; only the class distinguishes the two.
         */
        private List<InvestData> investDatas;

        public InvestRecordEvent(List<InvestData> investDatas) {
            this.investDatas = investDatas;
        }

        public List<InvestData> getInvestDatas() {
            return investDatas;
        }
    }

    public static class BorrowMineEvent {
        private List<Loan> projects;

        public BorrowMineEvent(List<Loan> projects) {
            this.projects = projects;
        }

        public List<Loan> getProjects() {
            return projects;
        }
    }

    /**
     * Same List<Loan> payload as BorrowMineEvent, exposed through getBorrowDatas instead of
     * getProjects.
     */
    public static class BorrowRecordEvent {
        private List<Loan> borrowDatas;

        public BorrowRecordEvent(List<Loan> borrowDatas) {
            this.borrowDatas = borrowDatas;
        }

        public List<Loan> getBorrowDatas() {
            return borrowDatas;
        }
    }

    /**
     * Another List<Loan> holder, whose field and getter are named list rather than projects.
     */
    public static class AssistantDetailEvent {
        private List<Loan> list;

        public AssistantDetailEvent(List<Loan> list) {
            this.list = list;
        }

        public List<Loan> getList() {
            return list;
        }
    }

    public static class AttentionEvent {
        private String userId;
        private boolean isAttention;

        /**
         * Pairs a user id with the attention state as a real boolean, unlike LoanProject, which
         * keeps isAttention as text.
         */
        public AttentionEvent(String userId, boolean isAttention) {
            this.userId = userId;
            this.isAttention = isAttention;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isAttention() {
            return isAttention;
        }
    }

    public static class AttentionToRefreshEvent {
        /**
         * An int whose values are not defined in this class; any number is accepted and returned
         * unchanged.
         */
        private int type;

        public AttentionToRefreshEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class PraiseEvent {
        private String loanId;
        private boolean isPraise;

        /**
         * FragmentPraiseEvent has the same fields and methods, so code that tells messages apart
         * by class treats these as two separate messages even when their content is equal.
         */
        public PraiseEvent(String loanId, boolean isPraise) {
            this.loanId = loanId;
            this.isPraise = isPraise;
        }

        public String getLoanId() {
            return loanId;
        }

        public boolean isPraise() {
            return isPraise;
        }
    }

    public static class HelpMessageEvent {
        private List<HelpMessage> list;

        public HelpMessageEvent(List<HelpMessage> list) {
            this.list = list;
        }

        public List<HelpMessage> getList() {
            return list;
        }
    }

    /**
     * Shares List<Trend> with FriendTrendsEvent; each keeps the list it was given, without merging
     * or sorting.
     */
    public static class MyTrendsEvent {
        private List<Trend> projects;

        public MyTrendsEvent(List<Trend> projects) {
            this.projects = projects;
        }

        public List<Trend> getProjects() {
            return projects;
        }
    }

    public static class MyPhotos {
        /**
         * Each map's keys and value types are not fixed here, so readers look up keys by name and
         * must cast each Object value; a missing key reads as null.
         */
        LinkedList<HashMap<String, Object>> list;

        public MyPhotos(LinkedList<HashMap<String, Object>> list) {
            this.list = list;
        }

        public LinkedList<HashMap<String, Object>> getList() {
            return list;
        }
    }

    public static class MyLoanEvent {
        private List<Loan> projects;

        public MyLoanEvent(List<Loan> projects) {
            this.projects = projects;
        }

        public List<Loan> getProjects() {
            return projects;
        }
    }

    public static class MyProfile {
        /**
         * A single User rather than a list, stored by reference like the list payloads.
         */
        User user;

        public MyProfile(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }

    public static class DiscussEvent {
        private List<DiscussItem> discuss;

        public DiscussEvent(List<DiscussItem> discuss) {
            this.discuss = discuss;
        }

        public List<DiscussItem> getDiscuss() {
            return discuss;
        }
    }

    public static class FragmentPraiseEvent {
        private String loanId;
        private boolean isPraise;

        public FragmentPraiseEvent(String loanId, boolean isPraise) {
            this.loanId = loanId;
            this.isPraise = isPraise;
        }

        public String getLoanId() {
            return loanId;
        }

        public boolean isPraise() {
            return isPraise;
        }
    }

    public static class SameFriendsEvent {
        private List<SameFriend> sameFriends;

        public SameFriendsEvent(List<SameFriend> sameFriends) {
            this.sameFriends = sameFriends;
        }

        /**
         * Named getFriends although the field is sameFriends; it returns that list unchanged.
         */
        public List<SameFriend> getFriends() {
            return sameFriends;
        }
    }
}
