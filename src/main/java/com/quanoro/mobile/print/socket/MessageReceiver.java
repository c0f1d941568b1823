package com.quanoro.mobile.print.socket;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * 服务器端通道有信息时，就会调用这个函数。
 * 该函数解析通道数据，转换成字符串，并判断是否收全了数据，如果是收全的了数据，则显示该数据。
 * 收数据，先收报头，报头有四个字节，是一个int类型的报文长度。
 * <p>
 * 当获取到全部内容后，重置报体对象和下标，准备接收下一个报文。
 */

class MessageReceiver {

    /**
     * The body, its fill index and its declared length live in fields so a body that arrives over
     * several read events is put together across calls.
     */
    private byte[] content = null; //报体对象，这里需要定义为类变量，因为一个较长的报体字符串会分段接收
    private int index = 0;//当前读取报体的下标，不等于长度时表示未收完报体
    private int size = 0;//保存报头中的长度，就是标头后边的那个长度
    private final ByteBuffer lengthByte = ByteBuffer.allocate(4);//报头缓冲区，报头可能分段到达

    void receiveMessage(SelectionKey selectionKey) {

        SocketChannel clientChannel = null;
        try {
            if (selectionKey == null) return;

            //有数据到来是selectionKey isReadable返回是true
            if (!selectionKey.isReadable()) return;

            clientChannel = (SocketChannel) selectionKey.channel();//连接当前客户端的通道，就是客户端连接服务器，服务器为当前客户端分配的通道
            // A null body means no message is in progress, so this read starts with the 4-byte
            // length header.
            if (content == null) {//如果是新纪录，需要读取四个字节数据，拿到数据长度
                int headerRead = clientChannel.read(lengthByte);//通道写到字节缓冲区
                if (headerRead == -1) {//连接已经关闭，需要关闭客户端
                    lengthByte.clear();
                    clientChannel.close();
                    return;
                }
                if (lengthByte.hasRemaining()) return;//报头未收全，等待下次读取
                lengthByte.position(0);//设置instream的开始读取位置
                // ByteBuffer reads big-endian by default, so the header must be sent high byte
                // first, as TCPClient writes it.
                size = lengthByte.getInt();//读取前四个字节，转换成 int 类型长度值，方便接下来申请相应长度
                lengthByte.clear();//重置报头缓冲区，准备下一个报头

                // A zero length allocates nothing, so content stays null and the next read expects
                // a new header.
                if (size == 0) return;//如果size=0，不读取内容
                // Thrown so the outer catch closes the channel.
                if (size < 0) throw new IOException("invalid message length: " + size);

                // The first allocation is capped at 512 bytes, so a large declared length is not
                // allocated up front. For example, a size of 2000 starts with a 512-byte array.
                content = new byte[Math.min(size, 512)];//根据int长度的数据，生成一个byte数组，随着数据到达逐步扩容，最大为报文长度
            }

            /* 下边开始读取数据 */
            //创建一个缓冲区读取变量，设置最大为512字节byte数组，也就是每次最大接收512字节数据
            ByteBuffer bufReceive = ByteBuffer.allocate(Math.min(512, size - index));
            bufReceive.clear(); //初始化收缓存对象，清空里面所有内容，开始读取客户端接收的内容
            int length = clientChannel.read(bufReceive);//通道中的数据读取到缓存对象中，length是读取到的数据长度

            // -1 means the peer closed the stream.
            if (length == -1) {//如果等于-1则连接已经关闭，需要关闭客户端
                clientChannel.close(); //关闭当前客户端的通道
                return;
            }

            bufReceive.flip();//将缓冲区的指针指向数组开始，才能读取数据
            bufReceive.position(0);//设置bufReceive的开始读取位置
            // After flip the limit equals the bytes just read, which is the same value as length.
            byte[] message = new byte[bufReceive.limit()];//定义一个message数组，准备接收buff的数据
            bufReceive.get(message);//将bufReceive数据写到message

            //将接收的message对象交给content全局对象，可能这个缓存区的数据只是报文的一部分，下次循环时content未完成就不会重置对象
            try {
                // The array doubles as needed but never exceeds size. For example, with size 2000,
                // 512, 1024, and then 1536 needed grow it to 512, 1024, then min(2000, 2048) =
                // 2000. The read above stops at size, so the next header waits for the next call.
                int required = index + length;
                if (required > content.length && required <= size) {
                    content = Arrays.copyOf(content, Math.min(size, Math.max(required, content.length * 2)));
                }
                System.arraycopy(message, 0, content, index, length);//循环赋值到全局变量报体中
            } catch (Exception ex) {//如果抛出异常，需要重置对象的属性
                content = null;
                index = 0;
                return;
            }

            index += length;//记录赋值到下一个content的位置

            // Returns until the declared number of bytes has arrived.
            if (index < size) return;  //如果长度未达到，这里不执行后面语句，会获取content读取的报体字符串数据

            try {
                //当收完了所有的报体数据，content是报体的全部数据，这里转换还原一下，以UTF-8的格式。
                Log.e("yxc", "content: " + new String(content, "utf-8"));//当收完了所有的报体数据，还原数据
                // The state is reset only after a complete message, so the next call reads a
                // header again.
                content = null;//重置content对象为null，准备下一个报文的收取工作
                index = 0;//重置下标为0
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any failure, including a negative length, closes both the socket and its channel.
            lengthByte.clear();
            if (clientChannel != null) {//通道关闭
                try {
                    clientChannel.socket().close();
                    clientChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }
}
