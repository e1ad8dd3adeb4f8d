/*
 * Holds a booking response: a message and a code, plus two lists of Order, one for current orders
 * and one for past ones. The class has only getters and setters, with no checks or copying. Order
 * is a static nested Serializable class, so an Order carries no reference to an enclosing
 * BookingList and a whole BookingList with its orders can be serialized together.
 */
package com.vellalia.patient.entity;

import java.io.Serializable;
import java.util.List;

public class BookingList implements Serializable{
 
	private String message;
	
	private int code;
	
	/**
	 * Both lists stay null until set, and the getters return the stored list itself, so a caller's
	 * changes to it are seen here.
	 */
	private List<Order> my_order;
	private List<Order> order_history;
	
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return this.message;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return this.code;
	}
	
	
	
	
	public List<Order> getMy_order() {
		return my_order;
	}
	public void setMy_order(List<Order> my_order) {
		this.my_order = my_order;
	}
	
	
	
	public List<Order> getOrder_history() {
		return order_history;
	}
	public void setOrder_history(List<Order> order_history) {
		this.order_history = order_history;
	}
	
	

	/**
	 * Static and Serializable, so a BookingList with orders can be serialized.
	 */
	public static class Order implements Serializable {
		
		/**
		 * All Order fields are strings except order_pay, entry and order_status; those primitives
		 * read as 0 or false when never set.
		 */
		private String order_id;
		private String doctor_icon;
		private String doctor_name;
		private String date;
		private String start_time;
		private String end_time;
		private String doctor_hospiital;
		private String doctor_deparment;
		private String doctor_title;
		private int order_pay;
		private boolean entry;
		private int order_status;
		private String medical_id;
	 
		public String getMedical_id() {
			return medical_id;
		}
		public void setMedical_id(String medical_id) {
			this.medical_id = medical_id;
		}
		public int getOrder_status() {
			return order_status;
		}
		public void setOrder_status(int order_status) {
			this.order_status = order_status;
		}
		
		/**
		 * The boolean getter uses the is prefix, so bean-style tools see the property as entry.
		 */
		public boolean isEntry() {
			return entry;
		}
		public void setEntry(boolean entry) {
			this.entry = entry;
		}
		
		public String getDoctor_icon() {
			return doctor_icon;
		}
		public void setDoctor_icon(String doctor_icon) {
			this.doctor_icon = doctor_icon;
		}
		public void setDoctor_name(String doctor_name) {
			this.doctor_name = doctor_name;
		}
		public String getDoctor_name() {
			return this.doctor_name;
		}
		public void setOrder_pay(int order_pay) {
			this.order_pay = order_pay;
		}
		public int getOrder_pay() {
			return this.order_pay;
		}
		public void setDoctor_deparment(String doctor_deparment) {
			this.doctor_deparment = doctor_deparment;
		}
		public String getDoctor_deparment() {
			return this.doctor_deparment;
		}
		public void setDoctor_title(String doctor_title) {
			this.doctor_title = doctor_title;
		}
		public String getDoctor_title() {
			return this.doctor_title;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public String getEnd_time() {
			return this.end_time;
		}
		public void setDoctor_hospiital(String doctor_hospiital) {
			this.doctor_hospiital = doctor_hospiital;
		}
		public String getDoctor_hospiital() {
			return this.doctor_hospiital;
		}
		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}
		public String getStart_time() {
			return this.start_time;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getDate() {
			return this.date;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		public String getOrder_id() {
			return this.order_id;
		}
		
		
	}
	
}
