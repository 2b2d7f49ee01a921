package com.galridex.reader.entities;

public class ChatMessage {
}
